/* Stand-in for the platform's bank parameters of one bank login. */
package kd.ebg.egf.common.framework.conf;

import java.util.HashMap;
import java.util.Map;

public class IParameter {

    private final Map<String, String> bankParameters;

    public IParameter(Map<String, String> bankParameters) {
        this.bankParameters = new HashMap<>(bankParameters);
    }

    public String getBankParameter(String name) {
        return bankParameters.get(name);
    }
}
