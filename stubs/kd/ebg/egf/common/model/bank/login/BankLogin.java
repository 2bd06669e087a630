/* Stand-in for the platform's bank login (a customer's connection point to one bank version) with its bank parameters. */
package kd.ebg.egf.common.model.bank.login;

import java.util.Map;

public class BankLogin {

    private final Key key;
    private final String customId;
    private final String bankVersionId;
    private final Map<String, String> parameters;

    public BankLogin(String bankLoginId, String customId, String bankVersionId, Map<String, String> parameters) {
        this.key = new Key(bankLoginId);
        this.customId = customId;
        this.bankVersionId = bankVersionId;
        this.parameters = parameters;
    }

    public Key getKey() {
        return key;
    }

    public String getCustomId() {
        return customId;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public static class Key {
        private final String bankLoginId;

        Key(String bankLoginId) {
            this.bankLoginId = bankLoginId;
        }

        public String getBankLoginId() {
            return bankLoginId;
        }
    }
}
