/* Stand-in for the platform's registry of loaded bank plug-ins, by bank version. */
package kd.ebg.aqap.common.framework.frame;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;

public class BankBundleManager {

    private static final BankBundleManager INSTANCE = new BankBundleManager();

    private final Map<String, BankVersion> versions = new ConcurrentHashMap<>();
    private final Map<String, BankMetaDataCollector> collectors = new ConcurrentHashMap<>();

    public static BankBundleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers a bank plug-in, as the platform does when it loads one.
     */
    public void register(BankVersion bankVersion, BankMetaDataCollector collector) {
        versions.put(bankVersion.getBankVersionId(), bankVersion);
        collectors.put(bankVersion.getBankVersionId(), collector);
    }

    public BankMetaDataCollector getBankMetaDataCollectorImpl(String bankVersionId) {
        return collectors.get(bankVersionId);
    }

    public BankVersion getBankVersionInfo(String bankVersionId) {
        return versions.get(bankVersionId);
    }
}
