/*
 * Parses camt statement files with codeless parse configuration, through the MT940 handler's
 * processFile entry point. The detail pass loads the queryDetail configuration for
 * getDetailBizCode and turns each parsed row into a DetailInfo. It converts the row's currency to
 * ISO, marks payments matched by kdFlag as successful in payInfoList, and saves the rows directly
 * through DetailInfoService; the detailInfoList argument is not filled. The balance pass then
 * loads the queryBalance configuration for getBalanceBizCode and appends one OverseaBalance per
 * parsed row to balanceInfoList. Both passes read the file as UTF-8 through getFromFile and use
 * the context set by initContext for the bank version.
 */
package kd.ebg.aqap.proxy.oversea;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.DetailInfoService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.egf.common.codeless.PackerUtil.CodeLessUtil;
import kd.ebg.egf.common.codeless.ParserUtil.MapToObjectUtil;
import kd.ebg.egf.common.codeless.ParserUtil.ParseUtil;
import kd.ebg.egf.common.codeless.dateUtil.LocalDateTimeUtil;
import kd.ebg.egf.common.codeless.dateUtil.LocalDateUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.apache.commons.io.FileUtils;

/**
 * 无代码camt文件处理
 */
public abstract class AbstractCodelessCAMTHandler extends AbstractMT940Handler{
    private EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractCodelessCAMTHandler.class);

    /**
     * Cache from raw currency text to its ISO code, filled in processHisDetail so that
     * CurrencyUtils.convert2Iso runs once per distinct value. It lives on the handler instance, so
     * it carries over from one file to the next.
     */
    Map<String, String> currencyMap = new HashMap<>(16);

    /**
     * Business code used with interface queryBalance to look up the balance configuration;
     * processFile runs the codeless balance pass only when this code is non-empty.
     */
    protected abstract String getBalanceBizCode();

    /**
     * Business code used with interface queryDetail to look up the detail configuration;
     * processFile runs the codeless detail pass only when this code is non-empty.
     */
    protected abstract String getDetailBizCode();

    /**
     * 判断是否为当天文件，是则余额日期取当前时间
     */
    protected abstract boolean isTodayFile(File file);

    @Override
    protected void processFile(File file, List<OverseaDetail> detailInfoList, List<PaymentInfo> payInfoList,
                               List<OverseaBalance> balanceInfoList) {
        // The codeless config is looked up per call and stored on the current (file-parse) context
        // before parsing, because parsing reads it from there. Detail parsing must run before balance
        // parsing resets it to the balance config.
        if (!StringUtils.isEmpty(this.getDetailBizCode())) {
            try {
                String bankVersion = context.getBankVersionID();
                CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCodeAndApp(
                        bankVersion, "queryDetail", getDetailBizCode(), "QUERY");
                EBContext.getContext().setCodeLess(codeLess);
                processHisDetail(file, detailInfoList, payInfoList, balanceInfoList);


            } catch (Exception e) {
                // The failure is logged with the file name and swallowed, so the balance pass
                // below still runs on the same file.
                logger.error(String.format(
                        ResManager.loadKDString("处理报告[%1$s]出错。", "AbstractCodelessCAMTHandler_1", "ebg-aqap-proxy", new Object[0]),
                        file.getName()), e);
            }
        }else{
            processHisDetailNocodeless(file, detailInfoList, payInfoList, balanceInfoList);
        }
        if(!StringUtils.isEmpty(this.getBalanceBizCode())){
            try {
                String bankVersion = context.getBankVersionID();
                CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCodeAndApp(
                        bankVersion,"queryBalance", getBalanceBizCode(), "QUERY");
                EBContext.getContext().setCodeLess(codeLess);
                processHisBalance(file, detailInfoList, payInfoList, balanceInfoList);
            }catch (Exception e) {
                // Logged and swallowed the same way; rows appended to balanceInfoList before the
                // failure stay in it.
                logger.error(String
                        .format(ResManager.loadKDString("处理报告[%1$s]出错。", "AbstractCodelessCAMTHandler_1", "ebg-aqap-proxy", new Object[0]),
                                file.getName()),
                        e);
            }

        }else{
            processHisBalanceNocodeless(file, detailInfoList, payInfoList, balanceInfoList);
        }
    }

    private void processHisDetailNocodeless(File file, List<OverseaDetail> detailInfoList, List<PaymentInfo> payInfoList,
                                            List<OverseaBalance> balanceInfoList){
    }

    private void processHisDetail(File file, List<OverseaDetail> detailInfoList, List<PaymentInfo> payInfoList,
                                  List<OverseaBalance> balanceInfoList) throws Exception {
        // getRepeaterDataWithAttr parses the whole text with the configuration just set on the
        // context, and each element it returns is the map of one parsed row.
        List eachData = ParseUtil.getRepeaterDataWithAttr(getFromFile(file));
        List<DetailInfo> detailInfos = new ArrayList<>(1);
        Map<String, String> map = CodeLessUtil.getNeedParam();
        for (Object anEachData : eachData) {
            Map objectMap = (Map<String, String>)anEachData;
            // Rows that isPassing reports as true are skipped and produce no DetailInfo.
            boolean isPassing = ParseUtil.isPassing(objectMap, null);
            if (isPassing) {
                continue;

            }
            DetailInfo detail = new DetailInfo();
            // Fields come from the CodeLessUtil.getNeedParam mapping merged with the parse-result
            // map; see reloadData.
            reloadData(detail, objectMap, map);
            // An optional jsonMap entry in the row is carried on the detail as a JSON string.
            Map jsonMap = (Map) objectMap.get("jsonMap");
            if(jsonMap != null) {
                String jsonString = JSON.toJSONString(jsonMap);
                detail.setJsonMap(jsonString);
            }
            // The bank version and customer ID come from the context field set by initContext, not
            // from the thread's EBContext.
            detail.setBankVersionID(context.getBankVersionID());
            detail.setCustomID(context.getCustomID());
            detailInfos.add(detail);
            // The raw currency is replaced by its ISO form after reloadData. The first row with a
            // given raw value calls convert2Iso, and later rows with that value, in this file or
            // later ones, reuse the cached result.
            if (!currencyMap.containsKey(detail.getCurrency())) {
                currencyMap.put(detail.getCurrency(), CurrencyUtils.convert2Iso(detail.getCurrency()));
            }
            String currency = currencyMap.get(detail.getCurrency());
            detail.setCurrency(currency);

            // A non-empty kdFlag is used as the bank detail sequence ID to find the matching
            // payment, which is set to SUCCESS and added to payInfoList. A failed lookup is only
            // logged, and the detail is still saved.
            if (StringUtils.isNotEmpty(detail.getKdFlag())) {
                try {
                    PaymentInfo paymentInfo = OverseaDBHelper.getPaymentInfoByBankDetailSeqId(detail.getKdFlag());
                    if (paymentInfo != null) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS,
                                ResManager.loadKDString("交易成功", "AbstractCodelessCAMTHandler_3", "ebg-aqap-proxy", new Object[0]), "PAY_SUCCESS",
                                ResManager.loadKDString("交易成功", "AbstractCodelessCAMTHandler_3", "ebg-aqap-proxy", new Object[0]));
                        payInfoList.add(paymentInfo);
                    }
                } catch (Exception e) {
                    logger.info(String.format(ResManager.loadKDString("查询数据库中的付款数据失败，无法更新付款状态%1$s",
                            "AbstractCodelessCAMTHandler_4", "ebg-aqap-proxy",  new Object[0]),e));
                }
            }
        }
        // All details of the file are saved together after the loop. A row whose reloadData throws
        // therefore ends the pass before anything is saved, although payments already added to
        // payInfoList remain there.
        dealDetail(detailInfos);
    }

    private void dealDetail(List<DetailInfo> detailInfos) {
        if (detailInfos.isEmpty()) {
            return;
        }
        // The account is taken from the first detail only, so every detail in the list is saved
        // against that account.
        String accno = detailInfos.get(0).getAccNo();
        if (StringUtils.isEmpty(accno)) {
            logger.info("账号为空，无法处理");
            return;
        }
        // If the account is not registered for the current customer, none of the details are
        // saved.
        BankAcnt bankAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accno,
                EBContext.getContext().getCustomID());
        if (bankAcnt == null) {
            logger.info("账号在银企云未维护，无法处理");
            return;
        }
        // minDate and maxDate bound the range passed to insertOrUpdate; a record with no transDate
        // is saved but does not count towards the range.
        LocalDate minDate = detailInfos.stream().map(DetailInfo::getTransDate).filter(Objects::nonNull).min(LocalDate::compareTo).orElse(null);
        LocalDate maxDate = detailInfos.stream().map(DetailInfo::getTransDate).filter(Objects::nonNull).max(LocalDate::compareTo).orElse(null);
        DetailInfoService.getInstance().insertOrUpdate(detailInfos, bankAcnt, EBContext.getContext().getCustomID(), minDate, maxDate);
    }

    private void processHisBalanceNocodeless(File file, List<OverseaDetail> detailInfoList, List<PaymentInfo> payInfoList, List<OverseaBalance> balanceInfoList) {

    }

    private void processHisBalance(File file, List<OverseaDetail> detailInfoList, List<PaymentInfo> payInfoList,
                                   List<OverseaBalance> balanceInfoList) throws Exception {
        // Same parsing as the detail pass, but the balance configuration is now set on the
        // context.
        List eachData = ParseUtil.getRepeaterDataWithAttr(getFromFile(file));
        Map<String, String> map = CodeLessUtil.getNeedParam();
        for (Object anEachData : eachData) {
            Map objectMap = (Map<String, String>)anEachData;
            boolean isPassing = ParseUtil.isPassing(objectMap, null);
            if (isPassing) {
                continue;

            }
            OverseaBalance balance = new OverseaBalance();

            reloadData(balance, objectMap, map);
            // Unlike details, balances read the bank version from the thread's EBContext.
            balance.setBankVersion(EBContext.getContext().getBankVersionID());
            balance.setUpdateSource(file.getName());
            // For today's file, the parsed balanceDateTime is overwritten with the current time.
            if (isTodayFile(file)) {
                balance.setBalanceDate(LocalDateTime.now());
            }

            balanceInfoList.add(balance);
        }
    }

    // 获取报文文本内容
    protected String getFromFile(File file) throws Exception {
        // The text is always decoded as UTF-8, because getEncoding returns a constant; a subclass
        // can override getFromFile to read the file another way.
        return FileUtils.readFileToString(file, getEncoding());
    }

    private String getEncoding() {
        return "UTF-8";
    }

    /**
     * Builds the field map with MapToObjectUtil.coventMap and the reflect mapping, then lays the
     * parse-result entries over it so their values win on equal keys, and copies the merged map
     * onto the balance.
     */
    private static OverseaBalance reloadData(OverseaBalance balanceInfo, Map eachData, Map reflect) throws Exception {
        Map<String, String> result = MapToObjectUtil.coventMap(eachData, reflect);
        Map<String, String> judge = ParseUtil.getParseResultMap(eachData, null);
        result.putAll(judge);
        reloadData(balanceInfo, result);

        return balanceInfo;
    }

    /**
     * Copies only the five known keys and ignores all others. An empty value leaves its field
     * unset. A non-numeric amount throws NumberFormatException, which ends the balance pass for
     * the rest of the file.
     */
    private static OverseaBalance reloadData(OverseaBalance balanceInfo, Map eachData) {
        Set<String> keys = eachData.keySet();
        keys.stream().forEach(key -> {

            if ("currentBalance".equals(key)) {
                String value = (String) eachData.get(key);
                if (!StringUtils.isEmpty(value))
                    balanceInfo.setCurrentBalance(new BigDecimal(value));
            } else if ("availableBalance".equals(key)) {
                String value = (String) eachData.get(key);
                if (!StringUtils.isEmpty(value))
                    balanceInfo.setAvailableBalance(new BigDecimal(value));
            } else if ("balanceDateTime".equals(key)) {
                String value = (String) eachData.get(key);
                if (!StringUtils.isEmpty(value)) {
                    // Dashes are removed before parsing, so a value of the form yyyy-MM-dd
                    // HH:mm:ss reaches tryParse as yyyyMMdd HH:mm:ss.
                    value = value.replaceAll("-", "");
                    balanceInfo.setBalanceDate(LocalDateTimeUtil.tryParse(value));
                }
            } else if ("accNo".equals(key)) {
                String value = (String) eachData.get(key);
                if (!StringUtils.isEmpty(value))
                    balanceInfo.setNumber(value);
            } else if ("currency".equals(key)) {
                String value = (String) eachData.get(key);
                if (!StringUtils.isEmpty(value))
                    balanceInfo.setCurrency(value);
            }

        });

        return balanceInfo;
    }

    /**
     * Same merge as the balance overload: parse-result entries override mapped entries with the
     * same key.
     */
    private static DetailInfo reloadData(DetailInfo detailInfo, Map eachData, Map reflect) throws Exception {
        Map<String, String> result = MapToObjectUtil.coventMap(eachData, reflect);
        Map<String, String> judge = ParseUtil.getParseResultMap(eachData, null);
        result.putAll(judge);
        reloadData(detailInfo, result);

        return detailInfo;
    }

    /**
     * Unlike balances, a missing or empty debit or credit amount becomes zero, while balance and
     * transferCharge stay unset when empty. Text fields are copied as given, including null.
     */
    private static DetailInfo reloadData(DetailInfo detailInfo, Map eachData) {
        Set<String> keys = eachData.keySet();
        keys.stream().forEach(key -> {
            if ("debitAmount".equals(key)) {
                String value = (String) eachData.get(key);
                if (StringUtils.isEmpty(value)) {
                    detailInfo.setDebitAmount(BigDecimal.ZERO);
                } else {
                    detailInfo.setDebitAmount(new BigDecimal(value));
                }
            } else if ("creditAmount".equals(key)) {
                String value = (String) eachData.get(key);
                if (StringUtils.isEmpty(value)) {
                    detailInfo.setCreditAmount(BigDecimal.ZERO);
                } else {
                    detailInfo.setCreditAmount(new BigDecimal(value));
                }
            } else if ("accNo".equals(key)) {
                String value = (String) eachData.get(key);
                detailInfo.setAccNo(value);
            } else if ("bankName".equals(key)) {
                String value = (String) eachData.get(key);
                detailInfo.setBankName(value);
            } else if ("currency".equals(key)) {
                String value = (String) eachData.get(key);
                detailInfo.setCurrency(value);
            } else if ("oppAccNo".equals(key)) {
                String value = (String) eachData.get(key);
                detailInfo.setOppAccNo(value);
            } else if ("oppBankName".equals(key)) {
                String value = (String) eachData.get(key);
                detailInfo.setOppBankName(value);
            } else if ("oppAccName".equals(key)) {
                String value = (String) eachData.get(key);
                detailInfo.setOppAccName(value);
            } else if ("balance".equals(key)) {
                String value = (String) eachData.get(key);
                if (!StringUtils.isEmpty(value))
                    detailInfo.setBalance(new BigDecimal(value));
            } else if ("transDate".equals(key)) {
                String value = (String) eachData.get(key);
                if (!StringUtils.isEmpty(value)) {
                    // Dashes are stripped, so yyyy-MM-dd reaches LocalDateUtil.tryParse as
                    // yyyyMMdd; the resulting transDate feeds the date range computed in
                    // dealDetail.
                    value = value.replaceAll("-", "");
                    detailInfo.setTransDate(LocalDateUtil.tryParse(value));
                }
            } else if ("detailDateTime".equals(key)) {
                String value = (String) eachData.get(key);
                if (!StringUtils.isEmpty(value)) {
                    // detailDateTime fills transTime after the same dash removal.
                    value = value.replaceAll("-", "");
                    detailInfo.setTransTime(LocalDateTimeUtil.tryParse(value));
                }
            } else if ("bankDetailNo".equals(key)) {
                String value = (String) eachData.get(key);
                detailInfo.setBankDetailNo(value);
            } else if ("bizRefNo".equals(key)) {
                String value = (String) eachData.get(key);
                detailInfo.setBizRefNo(value);
            } else if ("agentAccNo".equals(key)) {
                String value = (String) eachData.get(key);
                detailInfo.setAgentAccNo(value);
            } else if ("agentAccName".equals(key)) {
                String value = (String) eachData.get(key);
                detailInfo.setAgentAccName(value);
            } else if ("agentAccBankName".equals(key)) {
                String value = (String) eachData.get(key);
                detailInfo.setAgentAccBankName(value);
            } else if ("vouhNo".equals(key)) {
                String value = (String) eachData.get(key);
                detailInfo.setVouhNo(value);
            } else if ("payBankDetailSeqID".equals(key)) {
                String value = (String) eachData.get(key);
                detailInfo.setPayBankDetailSeqID(value);
            } else if ("receiptNo".equals(key)) {
                String value = (String) eachData.get(key);
                detailInfo.setReceiptNo(value);
            } else if ("transferCharge".equals(key)) {
                String value = (String) eachData.get(key);
                if (!StringUtils.isEmpty(value))
                    detailInfo.setTransferCharge(new BigDecimal(value));
            } else if ("extraAccNo".equals(key)) {
                String value = (String) eachData.get(key);
                detailInfo.setExtraAccNo(value);
            } else if ("frmcod".equals(key)) {
                String value = (String) eachData.get(key);
                detailInfo.setFrmcod(value);
            } else if ("kdFlag".equals(key)) {
                String value = (String) eachData.get(key);
                detailInfo.setKdFlag(value);
            } else if ("explanation".equals(key)) {
                String value = (String) eachData.get(key);
                detailInfo.setExplanation(value);
            }
        });

        return detailInfo;
    }
    /**
     * Stores the context that processFile and processHisDetail read for the bank version and
     * customer ID.
     */
    @Override
    public void initContext(EBContext ebContext) {
        this.context = ebContext;
    }
}
