/*
 * Builds the demo bank's semicolon-separated payment file and its name from a batch request.
 */
package kd.ebg.aqap.banks.demo;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.bank.AbstractOverseaPayImpl;

/**
 * The demo bank's payment file: one line per payment, "id;payer;payee account;payee name;amount;
 * currency;explanation", named after the batch.
 */
public class DemoPayImpl extends AbstractOverseaPayImpl {

    @Override
    public String pack(BankPayRequest request) {
        StringBuilder file = new StringBuilder();
        for (PaymentInfo p : request.getPaymentInfos()) {
            // Every line, the last one included, ends with a newline; toPlainString keeps amounts
            // out of exponent form, so 1E+3 is written as 1000.
            file.append(String.join(";", p.getBankDetailSeqID(), p.getAccNo(), p.getIncomeAccNo(), p.getIncomeAccName(),
                    p.getAmount().toPlainString(), p.getCurrency(), p.getExplanation())).append('\n');
        }
        return file.toString();
    }

    @Override
    protected String getPayFileName(BankPayRequest bankPayRequest) {
        // The batch id is taken from the first payment, so the request must hold at least one;
        // batch BATCH-0001 gives PAY_BATCH-0001.txt.
        return "PAY_" + bankPayRequest.getPaymentInfos().get(0).getBankBatchSeqID() + ".txt";
    }
}
