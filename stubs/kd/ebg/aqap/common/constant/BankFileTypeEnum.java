/* Stand-in for the platform's kinds of stored bank file. */
package kd.ebg.aqap.common.constant;

public enum BankFileTypeEnum {
    MT940, MT942, ACK, PAY;

    public String getName() {
        return name();
    }
}
