/* Stand-in for the platform's account service, in memory. */
package kd.ebg.egf.common.framework.service.acnt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankAcntService {

    private static final BankAcntService INSTANCE = new BankAcntService();

    private final Map<String, BankAcnt> accounts = new ConcurrentHashMap<>();

    public static BankAcntService getInstance() {
        return INSTANCE;
    }

    /**
     * Registers an account of a customer, as the platform's account pages do.
     */
    public void register(BankAcnt bankAcnt) {
        accounts.put(bankAcnt.getCustomID() + "/" + bankAcnt.getAccNo(), bankAcnt);
    }

    public BankAcnt selectByCustomIDAndAccNo(String accNo, String customID) {
        return accounts.get(customID + "/" + accNo);
    }
}
