/* Stand-in for the platform's store of codeless configurations, by bank version, interface and business code. */
package kd.ebg.egf.common.framework.service.codeless;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.model.codeless.CodeLess;

public class CodeLessService {

    private static final CodeLessService INSTANCE = new CodeLessService();

    private final Map<String, CodeLess> configurations = new ConcurrentHashMap<>();

    public static CodeLessService getInstance() {
        return INSTANCE;
    }

    /**
     * Registers a configuration, as the platform's codeless pages do.
     */
    public void register(String bankVersionID, String interfaceCode, String bizCode, CodeLess codeLess) {
        configurations.put(bankVersionID + "/" + interfaceCode + "/" + bizCode, codeLess);
    }

    public CodeLess getCodeLessByBankVersionIDAndInterfaceCodeAndApp(String bankVersionID, String interfaceCode,
                                                                     String bizCode, String app) {
        return configurations.get(bankVersionID + "/" + interfaceCode + "/" + bizCode);
    }
}
