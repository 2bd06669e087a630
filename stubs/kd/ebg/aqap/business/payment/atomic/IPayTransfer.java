/* Stand-in for the platform's payment entry point, which it calls for a batch. */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

public interface IPayTransfer {

    EBBankPayResponse doBiz(BankPayRequest request);
}
