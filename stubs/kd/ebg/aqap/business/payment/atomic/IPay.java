/* Stand-in for the platform's payment packing contract. */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;

public interface IPay {

    /**
     * The bank's payment message for the batch.
     */
    String pack(BankPayRequest request);
}
