/* Stand-in for the platform's bank login store, in memory; every stored login is an enabled oversea login. */
package kd.ebg.egf.common.repository.bank.login;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.ebg.egf.common.model.bank.login.BankLogin;

public class BankLoginRepository {

    private final Map<String, BankLogin> logins = new ConcurrentHashMap<>();

    /**
     * Registers a bank login, as the platform's configuration pages do.
     */
    public void save(BankLogin bankLogin) {
        logins.put(bankLogin.getCustomId() + "/" + bankLogin.getKey().getBankLoginId(), bankLogin);
    }

    public List<BankLogin> findOverseaBankByCustomId(String customId) {
        return logins.values().stream().filter(l -> l.getCustomId().equals(customId))
                .collect(Collectors.toList());
    }

    public BankLogin findEnableByBankLoginIdAndCustomId(String bankLoginId, String customId) {
        return logins.get(customId + "/" + bankLoginId);
    }
}
