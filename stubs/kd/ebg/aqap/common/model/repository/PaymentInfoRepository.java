/* Stand-in for the platform's payment store, in memory; it hands out and keeps copies, so a change counts once it is saved. */
package kd.ebg.aqap.common.model.repository;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentInfoRepository {

    private final Map<String, PaymentInfo> payments = new ConcurrentHashMap<>();

    /**
     * Registers a payment, as the platform does when a batch is submitted.
     */
    public void save(PaymentInfo paymentInfo) {
        payments.put(paymentInfo.getId(), copy(paymentInfo));
    }

    public void updateAll(List<PaymentInfo> paymentInfos) {
        paymentInfos.forEach(this::save);
    }

    public List<PaymentInfo> findByBankBatchSeqID(String bankBatchSeqID) {
        return payments.values().stream().filter(p -> bankBatchSeqID.equals(p.getBankBatchSeqID()))
                .map(PaymentInfoRepository::copy).collect(Collectors.toList());
    }

    public PaymentInfo findByBankDetailSeqID(String bankDetailSeqID) {
        return payments.values().stream().filter(p -> bankDetailSeqID.equals(p.getBankDetailSeqID()))
                .findFirst().map(PaymentInfoRepository::copy).orElse(null);
    }

    private static PaymentInfo copy(PaymentInfo paymentInfo) {
        return JSON.parseObject(JSON.toJSONString(paymentInfo), PaymentInfo.class);
    }
}
