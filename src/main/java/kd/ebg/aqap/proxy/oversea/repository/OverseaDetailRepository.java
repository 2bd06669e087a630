/*
 * Stores and reads overseas bank statement detail rows in the aqap_oversea_detail entity through
 * the platform's query, save and delete service helpers. Reads go through queryDetail, which
 * filters by customer, account, currency and a day range, then maps each row to an OverseaDetail
 * with transferOverseaDetail. Writes replace before they insert: an MT942 batch first removes rows
 * with the same file name and customer, and an MT940 batch first removes rows per account and
 * currency across the batch's date span. Both then save each item through packOverseaDetailInfo.
 * The delete must run before the insert, or a downloaded batch would sit beside its earlier copy.
 */
package kd.ebg.aqap.proxy.oversea.repository;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.egf.common.annotation.Component;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DTFactoryUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

@Component
public class OverseaDetailRepository {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaDetailRepository.class);

    /**
     * Entity name used by every query, save and delete in this class.
     */
    private String OVERSEA_DETAIL_ENTITY = "aqap_oversea_detail";

    /**
     * Field list passed to QueryServiceHelper.query. transferOverseaDetail reads these same keys,
     * so a new column needs adding here and mapping there. Writes also need packOverseaDetailInfo,
     * which does not set status, enable or creator.
     */
    private String SELECT_ALL_PROPERTIES =
            "id," +   //ID
            "number," +   //银行账号
            "name," +   //银行账户名称
            "status," +   //状态
            "creator," +   //创建人
            "createtime," +   //创建时间
            "modifytime," +   //修改时间
            "enable," +   //有效
            "custom_id," +   //用户ID
            "pay_bank_name," +   //我方银行
            "pay_bank_version," +   //我方银行版本
            "benefit_acc_no," +   //收方银行账号
            "benefit_acc_name," +   //收方银行账户名称
            "benefit_bank_name," +   //收方银行名称
            "detail_file_name," +   //对账单文件名
            "detail_type," +   //交易类型
            "currency," +   //币别
            "tx_amt," +   //交易金额
            "balance," +   //账户余额
            "cord_flag," +   //借贷标志
            "tx_date," +   //交易日期
            "detail_no," +   //凭证号码
            "bank_orderid," +   //银行流水号
            "trans_type," +   //交易代码
            "explanation," +   //交易摘要
            "use_desc," +   //用途描述
            "memory," +   //备注
            "payid," +   //支付CID
            "ext_system_field," +   //系统扩展字段
            "ext_biz_field," +   //业务扩展字段
            "ext_config_field," +   //配置扩展字段
            "ext_field1," +   //其他字段1
            "ext_field2," +   //其他字段2
            "ext_field3," +   //其他字段3
            "ext_field4";   //其他字段4



    public OverseaDetailRepository() {
    }

    /**
     * Returns one customer's detail for one account and currency, from startDate through the whole
     * of endDate, ordered by transaction date and then creation time. An empty or null query
     * result gives an empty list.
     */
    public List<OverseaDetail> queryDetail(String customId, LocalDate startDate, LocalDate endDate, String accNo, String currency){


        // The end bound is pushed to the last second of endDate, so the last day's rows match. For
        // a day D, "yyyyMMdd" plus "235959" parses to D at 23:59:59.
        String end = endDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String endStr = end+"235959";
        QFilter filter = QFilter.of("custom_id = ? and number = ? and currency = ? and tx_date >= ? and tx_date <= ?",
                customId, accNo, currency, startDate, LocalDateTime.parse(endStr, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        // Creation time breaks ties, so rows on the same day come back in the order they were
        // saved.
        String orderBy = "tx_Date asc, createtime asc";
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(OVERSEA_DETAIL_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray(), orderBy);
        // A null result falls through to the empty list below, so callers never get null.
        if (dynamicObjects != null) {
            List<OverseaDetail> detailInfos = new ArrayList<>(16);
            for (int i = 0;i<dynamicObjects.size();i++){
                detailInfos.add(transferOverseaDetail(dynamicObjects.get(i)));
            }
            return detailInfos;
        }
        return Lists.newArrayList();
    }

    /**
     * Replaces the rows of one MT942 file. The file name and customer are read only from the first
     * element, so the list must come from a single file and customer. A null or empty list changes
     * nothing.
     */
    public void updateDetailFromMT942(List<OverseaDetail> detailInfoList) {
        if (CollectionUtil.isEmpty(detailInfoList)) {
            return;
        }
        //MT942下载的过来的明细，先删除DB中此file的明细，再保存下载过来的明细
        String fileName = detailInfoList.get(0).getDetailFileName();
        String customId = detailInfoList.get(0).getCustomId();
        // The delete runs first, so importing the same file again replaces its rows instead of
        // duplicating them.
        deleteDetails(fileName, customId);
        insertDetail(detailInfoList);
    }

    /**
     * Replaces MT940 detail by date range. For each account and currency pair in the batch,
     * deleteDetails clears rows between the batch's earliest and latest transaction days. The new
     * rows are then inserted. A null or empty list changes nothing.
     */
    public void updateDetailFromMT940(List<OverseaDetail> detailInfoList) {
        if (CollectionUtil.isEmpty(detailInfoList)) {
            return;
        }
        //1、删除时间范围内重复的保存DB中的明细
        //2、保存下载过来的明细
        deleteDetails(detailInfoList);
        insertDetail(detailInfoList);
    }

    /**
     * Builds a new entity object for each item and saves it with its own SaveServiceHelper.save
     * call. Each row is logged as it is saved, and the total is logged at the end.
     */
    private void insertDetail(List<OverseaDetail> detailList) {
        if (CollectionUtil.isEmpty(detailList)) {
            return;
        }
        for (int i=0; i<detailList.size(); i++) {
            DynamicObject dynamicObject = packOverseaDetailInfo(null, detailList.get(i));
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
            logger.info("插入明细：" + parseDetailInfo(detailList.get(i)));

        }
        logger.info("成功插入" + detailList.size() + "笔明细.");

    }

    /**
     * Copies an OverseaDetail onto an entity object. Passing null creates a new object and stamps
     * createtime. An object passed in keeps its createtime, and modifytime is set to now in both
     * cases.
     */
    private DynamicObject packOverseaDetailInfo(DynamicObject dynamicObject, OverseaDetail overseaDetail) {
        // The current local time is converted to a Date through the system default time zone,
        // matching how tx_date is converted below.
        Date now = Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant());

        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(OVERSEA_DETAIL_ENTITY);
            dynamicObject.set("createtime", now);
        }

        dynamicObject.set("number", overseaDetail.getNumber());
        dynamicObject.set("name", overseaDetail.getName());
        String customId = overseaDetail.getCustomId();
        // An empty customer ID on the item falls back to the customer ID of the current EBContext.
        if (StringUtils.isEmpty(customId)) {
            customId = EBContext.getContext().getCustomID();
        }
        dynamicObject.set("custom_id", customId);
        dynamicObject.set("pay_bank_name", overseaDetail.getPayBankName());
        dynamicObject.set("pay_bank_version", overseaDetail.getPayBankVersion());
        dynamicObject.set("benefit_acc_no", overseaDetail.getBenefitAccNo());
        dynamicObject.set("benefit_acc_name", overseaDetail.getBenefitAccName());
        dynamicObject.set("benefit_bank_name", overseaDetail.getBenefitBankName());
        dynamicObject.set("detail_file_name", overseaDetail.getDetailFileName());
        dynamicObject.set("detail_type", overseaDetail.getDetailType());
        dynamicObject.set("currency", overseaDetail.getCurrency());
        dynamicObject.set("tx_amt", overseaDetail.getTxAmt());
        dynamicObject.set("balance", overseaDetail.getBalance());
        dynamicObject.set("cord_flag", overseaDetail.getCordFlag());
        // The LocalDate is stored as midnight of that day in the system default zone. A null
        // transaction date throws a NullPointerException here.
        dynamicObject.set("tx_date", Date.from(overseaDetail.getTxDate().atStartOfDay().atZone(ZoneId.systemDefault()).toInstant()));
        dynamicObject.set("detail_no", overseaDetail.getDetail_no());
        dynamicObject.set("bank_orderid", overseaDetail.getBankOrderid());
        dynamicObject.set("trans_type", overseaDetail.getTransType());
        dynamicObject.set("explanation", overseaDetail.getExplanation());
        dynamicObject.set("use_desc", overseaDetail.getUseDesc());
        dynamicObject.set("memory", overseaDetail.getMemory());
        dynamicObject.set("payid", overseaDetail.getPayid());
        dynamicObject.set("ext_system_field", overseaDetail.getExtSystemField());
        dynamicObject.set("ext_biz_field", overseaDetail.getExtBizField());
        dynamicObject.set("ext_config_field", overseaDetail.getExtConfigField());
        dynamicObject.set("ext_field1", overseaDetail.getExtField1());
        dynamicObject.set("ext_field2", overseaDetail.getExtField2());
        dynamicObject.set("ext_field3", overseaDetail.getExtField3());
        dynamicObject.set("ext_field4", overseaDetail.getExtField4());

        dynamicObject.set("modifytime", now);
        return dynamicObject;
    }

    /**
     * Maps one queried row back to an OverseaDetail. The three time fields are read as strings and
     * parsed by DTFactoryUtil: createtime and modifytime as date-times, tx_date as a date. Every
     * key read here must appear in SELECT_ALL_PROPERTIES.
     */
    public OverseaDetail transferOverseaDetail(DynamicObject dynamicObject){
        OverseaDetail overseaDetail = new OverseaDetail();
        overseaDetail.setId(dynamicObject.getLong("id"));
        overseaDetail.setNumber(dynamicObject.getString("number"));
        overseaDetail.setName(dynamicObject.getString("name"));
        overseaDetail.setStatus(dynamicObject.getString("status"));
        overseaDetail.setCreatetime(DTFactoryUtil.parseDateTime(dynamicObject.getString("createtime")));
        overseaDetail.setModifytime(DTFactoryUtil.parseDateTime(dynamicObject.getString("modifytime")));
        overseaDetail.setEnable(dynamicObject.getString("enable"));
        overseaDetail.setCustomId(dynamicObject.getString("custom_id"));
        overseaDetail.setPayBankName(dynamicObject.getString("pay_bank_name"));
        overseaDetail.setPayBankVersion(dynamicObject.getString("pay_bank_version"));
        overseaDetail.setBenefitAccNo(dynamicObject.getString("benefit_acc_no"));
        overseaDetail.setBenefitAccName(dynamicObject.getString("benefit_acc_name"));
        overseaDetail.setBenefitBankName(dynamicObject.getString("benefit_bank_name"));
        overseaDetail.setDetailFileName(dynamicObject.getString("detail_file_name"));
        overseaDetail.setDetailType(dynamicObject.getString("detail_type"));
        overseaDetail.setCurrency(dynamicObject.getString("currency"));
        overseaDetail.setTxAmt(dynamicObject.getBigDecimal("tx_amt"));
        overseaDetail.setBalance(dynamicObject.getBigDecimal("balance"));
        overseaDetail.setCordFlag(dynamicObject.getString("cord_flag"));
        overseaDetail.setTxDate(DTFactoryUtil.parseDate(dynamicObject.getString("tx_date")));
        overseaDetail.setDetail_no(dynamicObject.getString("detail_no"));
        overseaDetail.setBankOrderid(dynamicObject.getString("bank_orderid"));
        overseaDetail.setTransType(dynamicObject.getString("trans_type"));
        overseaDetail.setExplanation(dynamicObject.getString("explanation"));
        overseaDetail.setUseDesc(dynamicObject.getString("use_desc"));
        overseaDetail.setMemory(dynamicObject.getString("memory"));
        overseaDetail.setPayid(dynamicObject.getString("payid"));
        overseaDetail.setExtSystemField(dynamicObject.getString("ext_system_field"));
        overseaDetail.setExtBizField(dynamicObject.getString("ext_biz_field"));
        overseaDetail.setExtConfigField(dynamicObject.getString("ext_config_field"));
        overseaDetail.setExtField1(dynamicObject.getString("ext_field1"));
        overseaDetail.setExtField2(dynamicObject.getString("ext_field2"));
        overseaDetail.setExtField3(dynamicObject.getString("ext_field3"));
        overseaDetail.setExtField4(dynamicObject.getString("ext_field4"));

        return overseaDetail;
    }

    /**
     * Deletes every row with this customer and file name and logs how many were removed.
     */
    private void deleteDetails(String fileName, String customId) {
        QFilter filter = QFilter.of("custom_id = ? and detail_file_name = ?", customId, fileName);
        int delete = DeleteServiceHelper.delete(OVERSEA_DETAIL_ENTITY, filter.toArray());
        logger.info("删除文件名为[" + fileName + "]的明细信息有[" + delete + "]条.");
    }

    /**
     * Deletes earlier rows that overlap an MT940 batch. The customer comes from the first item.
     * One date span, from the earliest to the latest transaction day in the whole batch, is used
     * for every account and currency pair.
     */
    private void deleteDetails(List<OverseaDetail> detailInfoList) {
        if (CollectionUtil.isEmpty(detailInfoList)) {
            return;
        }
        LocalDate startDate = getStartDate(detailInfoList);
        LocalDate endDate = getEndDate(detailInfoList);
        // The span is widened to whole days. Rows dated day A and day C give a delete window from
        // A 00:00:00 to C 23:59:59.
        String startStr = startDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + "000000";
        String endStr = endDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + "235959";
        LocalDateTime startTime = LocalDateTime.parse(startStr, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        LocalDateTime endTime = LocalDateTime.parse(endStr, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        String customId = detailInfoList.get(0).getCustomId();

        // The set keeps each account and currency pair once. Three rows for account X in currency
        // C plus one row for Y in C give the keys X_C and Y_C, so two delete calls run.
        Set<String> set = new HashSet<>(16);
        for (OverseaDetail info : detailInfoList) {
            String accNo = info.getNumber();
            set.add(accNo + "_" + info.getCurrency());
        }
        // Each pair gets its own filtered delete, and the number of rows removed is logged with
        // the account, currency and window.
        for (String accNoAndCurrency : set) {
            String[] s = accNoAndCurrency.split("_");
            String accNo = s[0];
            String currency = s[1];
            QFilter filter = QFilter.of("custom_id = ? and number = ? and currency = ? and tx_date>=? and tx_date<=?",
                    customId, accNo, currency, startTime, endTime);

            int delete = DeleteServiceHelper.delete(OVERSEA_DETAIL_ENTITY, filter.toArray());
            logger.info("删除帐号:" + accNo + "，币别:" + currency + "，日期[" + startStr + " - "+endStr+"]时间内的明细信息有[" + delete + "]条");
        }
    }

    /**
     * Scans the list for the earliest transaction date. The list must be non-empty, and a null
     * date throws a NullPointerException. Equal dates keep the one found first.
     */
    private LocalDate getStartDate(List<OverseaDetail> detailInfoList) {
        LocalDate txDate = detailInfoList.get(0).getTxDate();
        for (int i=1; i<detailInfoList.size(); i++) {
            if (txDate.isAfter(detailInfoList.get(i).getTxDate())) {
                txDate = detailInfoList.get(i).getTxDate();
            }
        }
        return txDate;
    }

    /**
     * Scans the list for the latest transaction date, with the same non-empty and non-null needs
     * as getStartDate.
     */
    private LocalDate getEndDate(List<OverseaDetail> detailInfoList) {
        LocalDate txDate = detailInfoList.get(0).getTxDate();
        for (int i=1; i<detailInfoList.size(); i++) {
            if (txDate.isBefore(detailInfoList.get(i).getTxDate())) {
                txDate = detailInfoList.get(i).getTxDate();
            }
        }
        return txDate;
    }

    /**
     * Builds a one-line log summary of a row: account, beneficiary account, amount, currency,
     * debit or credit flag and transaction date.
     */
    private String parseDetailInfo(OverseaDetail detail) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("AccNo:").append(detail.getNumber()).append(", ");
        sb.append("BenefitAccNo:").append(detail.getBenefitAccNo()).append(", ");
        sb.append("TxAmt:").append(detail.getTxAmt()).append(", ");
        sb.append("Currency:").append(detail.getCurrency()).append(", ");
        sb.append("CordFlag:").append(detail.getCordFlag()).append(", ");
        sb.append("TxDate:").append(detail.getTxDate());
        sb.append("]");
        return sb.toString();
    }
}
