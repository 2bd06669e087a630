/*
 * Saves the results of MT940 and MT942 statement processing: transaction details, payment states
 * and balances. Each combined method runs its three updates in a fixed order (details, payments,
 * balances) under one handle from TX.requiresNew. Any exception marks that handle for rollback, is
 * logged and is rethrown as a localized service exception, and the handle is closed in every case.
 * The remaining public methods look up payments by bank batch sequence ID or bank detail sequence
 * ID.
 */
package kd.ebg.aqap.proxy.oversea.utils;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.entity.biz.status.UpdateOpState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.oversea.repository.OverseaBalanceRepository;
import kd.ebg.aqap.proxy.oversea.repository.OverseaDetailRepository;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

public class OverseaDBHelper {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaDBHelper.class);

    public static void updateDetailAndPayStateAndBalanceFromMT940(List<OverseaDetail> detailInfoList, List<PaymentInfo> payInfoList, List<OverseaBalance> balanceInfoList) {
        TXHandle txHandle = TX.requiresNew();

        try {
            updateDetailFromMT940(detailInfoList);
            updatePayInfos(payInfoList);
            updateBalanceMt940(balanceInfoList);
        } catch (Exception ex) {
            // Because rollback is marked before the close in finally, a failure in the balance
            // step also discards the detail and payment writes made under this handle.
            txHandle.markRollback();
            // Only the message is logged; the full cause stays attached to the rethrown exception.
            logger.error("数据库保存异常", new Object[]{ex.getMessage()});
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("数据库保存异常。", "OverseaDBHelper_0", "ebg-aqap-proxy", new Object[0]), ex);
        } finally {
            txHandle.close();
        }

    }

    private static void updateDetailFromMT940(List<OverseaDetail> detailInfoList) {
        // An empty list is only logged and not treated as an error, so payments and balances are
        // still updated.
        if (CollectionUtil.isEmpty(detailInfoList)) {
            logger.info("待更新历史明细为空");
        } else {
            OverseaDetailRepository overseaDetailRepository = SpringContextUtil.getBean(OverseaDetailRepository.class);
            overseaDetailRepository.updateDetailFromMT940(detailInfoList);
        }
    }

    public static void updatePayInfos(List<PaymentInfo> payInfoList) {
        if (!CollectionUtil.isEmpty(payInfoList)) {
            for (PaymentInfo paymentInfo : payInfoList) {
                // Only payments whose status equals the SUCCESS id get the DETAIL_SYNC_PAY_SUCCESS
                // update operation, yet the whole list is saved. For statuses SUCCESS, another
                // state and SUCCESS, two entries are flagged and all three are written.
                if (PaymentState.SUCCESS.getId() == paymentInfo.getStatus()) {
                    paymentInfo.setUpdateOperation(UpdateOpState.DETAIL_SYNC_PAY_SUCCESS.getId());
                }
            }

            PaymentInfoRepository paymentInfoRepository = SpringContextUtil.getBean(PaymentInfoRepository.class);
            paymentInfoRepository.updateAll(payInfoList);
        }
    }

    private static void updateBalanceMt940(List<OverseaBalance> balanceInfoList) {
        OverseaBalanceRepository overseaBalanceRepository = SpringContextUtil.getBean(OverseaBalanceRepository.class);
        // The list is handed to the repository as is, with no empty check at this level, unlike
        // the MT942 balance update.
        overseaBalanceRepository.updateBalanceMt940(balanceInfoList);
    }

    /**
     * Follows the same flow as the MT940 method but uses the MT942 repository operations for
     * details and balances; payments are updated the same way.
     */
    public static void updateDetailAndPayStateAndBalanceFromMT942(List<OverseaDetail> detailInfoList, List<PaymentInfo> payInfoList, List<OverseaBalance> balanceInfoList) {
        TXHandle txHandle = TX.requiresNew();

        try {
            updateDetailFromMT942(detailInfoList);
            updatePayInfos(payInfoList);
            updateBalanceMt942(balanceInfoList);
        } catch (Exception ex) {
            txHandle.markRollback();
            logger.error("数据库保存异常", new Object[]{ex.getMessage()});
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("数据库保存异常。", "OverseaDBHelper_0", "ebg-aqap-proxy", new Object[0]), ex);
        } finally {
            txHandle.close();
        }

    }

    private static void updateBalanceMt942(List<OverseaBalance> balanceInfoList) {
        if (CollectionUtil.isEmpty(balanceInfoList)) {
            logger.info("待更新余额记录为空");
        } else {
            OverseaBalanceRepository overseaBalanceRepository = SpringContextUtil.getBean(OverseaBalanceRepository.class);
            overseaBalanceRepository.updateBalanceMt942(balanceInfoList);
        }
    }

    private static void updateDetailFromMT942(List<OverseaDetail> detailInfoList) {
        if (CollectionUtil.isEmpty(detailInfoList)) {
            logger.info("待更新当日明细为空");
        } else {
            OverseaDetailRepository overseaDetailRepository = SpringContextUtil.getBean(OverseaDetailRepository.class);
            overseaDetailRepository.updateDetailFromMT942(detailInfoList);
        }
    }

    public static List<PaymentInfo> getPaymentInfoByBatchId(String batchId) {
        PaymentInfoRepository paymentInfoRepository = SpringContextUtil.getBean(PaymentInfoRepository.class);
        // A batch ID can match several payments, hence the list; the detail sequence ID lookup
        // below returns a single record.
        return paymentInfoRepository.findByBankBatchSeqID(batchId);
    }

    public static PaymentInfo getPaymentInfoByBankDetailSeqId(String bankDetailSeqId) {
        PaymentInfoRepository paymentInfoRepository = SpringContextUtil.getBean(PaymentInfoRepository.class);
        return paymentInfoRepository.findByBankDetailSeqID(bankDetailSeqId);
    }
}
