/* Stand-in for the platform's bank account of a customer. */
package kd.ebg.egf.common.model.bank;

public class BankAcnt {

    private final String customID;
    private final String accNo;

    public BankAcnt(String customID, String accNo) {
        this.customID = customID;
        this.accNo = accNo;
    }

    public String getCustomID() {
        return customID;
    }

    public String getAccNo() {
        return accNo;
    }
}
