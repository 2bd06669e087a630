/*
 * Reads the demo bank's XML acknowledgement files and turns each Payment element into a state
 * change on a stored payment. Entries are matched to payments through PaymentId, and the status
 * code picks success, failure or still in process. Only the matched payments come back to the
 * caller.
 */
package kd.ebg.aqap.banks.demo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.AbstractACKHandler;
import kd.ebg.aqap.proxy.oversea.utils.JDom11Utils;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

/**
 * The demo bank's acknowledgement: files whose name holds "ACK", an XML list of
 * {@code <Payment><PaymentId/><Status/><Reason/></Payment>}, where ACSC is a success and RJCT a
 * rejection.
 */
public class DemoACKHandler extends AbstractACKHandler {

    /**
     * Matching is case-insensitive, so a name holding "ack" or "Ack" is picked up too.
     */
    @Override
    public boolean isNeedToProcessFile(String fileName) {
        return fileName.toUpperCase().contains("ACK");
    }

    @Override
    protected List<PaymentInfo> processFile(File file) {
        List<PaymentInfo> payments = new ArrayList<>();
        try {
            // Only direct Payment children of the root are read, in document order.
            for (Element entry : getRootFromFile(file, "UTF-8").getChildren("Payment")) {
                PaymentInfo payment = OverseaDBHelper.getPaymentInfoByBankDetailSeqId(
                        JDom11Utils.getUnNullChildTextTrim(entry, "PaymentId"));
                // A PaymentId with no stored payment is skipped and left out of the returned list.
                if (payment == null) {
                    continue;
                }
                String status = JDom11Utils.getUnNullChildTextTrim(entry, "Status");
                String reason = JDom11Utils.getChildText(entry, "Reason");
                // Only a rejection passes the Reason text as the bank message; any code other than
                // ACSC or RJCT leaves the payment as submitted.
                if ("ACSC".equals(status)) {
                    EBGBusinessUtils.setPaymentState(payment, PaymentState.SUCCESS, "交易成功", status, "");
                } else if ("RJCT".equals(status)) {
                    EBGBusinessUtils.setPaymentState(payment, PaymentState.FAIL, "交易失败", status, reason);
                } else {
                    EBGBusinessUtils.setPaymentState(payment, PaymentState.SUBMITED, "银行处理中", status, "");
                }
                payments.add(payment);
            }
        } catch (Exception e) {
            // One bad entry or an unreadable file fails the whole file, and none of the payments
            // collected so far is returned.
            throw EBExceiptionUtil.serviceException(e);
        }
        return payments;
    }
}
