/*
 * Answers a balance query from balance records already stored for the account, not by calling the
 * bank: doBiz loads the latest OverseaBalance for the account, customer, bank version and
 * currency, then wraps it in a one-entry response.
 */
package kd.ebg.aqap.proxy.oversea;

import com.google.common.collect.Lists;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.atomic.IBalanceTransfer;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.repository.OverseaBalanceRepository;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

public abstract class AbstractCodelessForeignBalanceImpl extends AbstractBankXmlImpl implements IBalanceTransfer, IBankService<BankBalanceRequest, EBBankBalanceResponse, BankBalanceRequest> {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractCodelessForeignBalanceImpl.class);

    boolean async(){
        return false;
    }

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        EBContext context = EBContext.getContext();
        BankAcnt acnt = request.getAcnt();
        OverseaBalanceRepository overseaBalanceRepository = SpringContextUtil.getBean(OverseaBalanceRepository.class);
        // The lookup key is the account number, the customer and bank version IDs from the
        // thread's EBContext, and the requested currency, so the context must already be set on
        // this thread.
        OverseaBalance balance = overseaBalanceRepository.getLastestBalance(acnt.getAccNo(), context.getCustomID(),
                context.getBankVersionID(),request.getBankCurrency());
        // With no stored record the query fails with a service exception rather than returning an
        // empty response, since only files the bank has pushed fill this store.
        if (balance == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("余额记录不存在，请先确认银行是否推送了对应的文件数据。", "AbstractCodelessForeignBalanceImpl_0", "ebg-aqap-proxy"));
        }
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setCurrentBalance(balance.getCurrentBalance());
        // The currency is copied from the request, and the stored last-day balance goes into the
        // last-day available-balance field.
        balanceInfo.setBankCurrency(request.getBankCurrency());
        balanceInfo.setBankAcnt(acnt);
        balanceInfo.setLastDayAvlBalance(balance.getLastDayBalance());
        balanceInfo.setBalanceDateTime(balance.getBalanceDate());
        // The response always holds exactly one BalanceInfo.
        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }

}
