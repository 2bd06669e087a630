/*
 * Stores and reads account balances for oversea payment in the aqap_oversea_balance entity. Reads
 * go through QueryServiceHelper and turn the first matching row into an OverseaBalance with
 * transferOverseaBalance. Writes take lists of MT940 or MT942 balances and keep one row per
 * account number, currency and calendar day: updateOrInsertCurBalance loads that day's row,
 * packBalanceInfo fills a new or loaded object, and the object is then saved or updated. MT940
 * stamps the row at 23:59:59 of the balance day, while MT942 stamps it at the current clock time
 * on that day.
 */
package kd.ebg.aqap.proxy.oversea.repository;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.egf.common.annotation.Component;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DTFactoryUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 境外支付余额信息库操作类
 *
 */
@Component
public class OverseaBalanceRepository {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaBalanceRepository.class);
    /**
     * Entity name shared by every query, load and new object in this class.
     */
    private String OVERSEA_BALANCE_ENTITY = "aqap_oversea_balance";
    /**
     * Every read and load selects these columns, and transferOverseaBalance and packBalanceInfo
     * access them by the same names, so a new column must be added in all three places.
     */
    private String SELECT_ALL_PROPERTIES = "id,number,name,status,creator,enable,custom_id,bank_name,bank_version," +
            "currency,update_source,balance_date,current_balance,available_balance,last_day_balance,frozen_balance," +
            "ext_system_field,ext_biz_field,ext_config_field,ext_field1,ext_field2,ext_field3,ext_field4";

    public OverseaBalanceRepository() {
    }


    /**
     * 查询最新的账户余额信息(基于日期倒序查询)
     *
     * @param accNo       账户号
     * @param customId    企业ID
     * @param currency    币种
     * @return KD日终余额信息对象
     */
    public OverseaBalance getLastestBalance(String accNo, String customId, String currency) {
        // Matches on account, customer and currency only, with no bank version condition.
        QFilter filter = QFilter.of("number = ? and custom_id = ? and currency = ?",new Object[]{accNo,customId,currency});

        // Sorting by balance_date descending makes the first row the latest balance; null is
        // returned when nothing matches.
        String orderBy = "balance_date desc";
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(OVERSEA_BALANCE_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray(), orderBy);
        if (dynamicObjects != null && !dynamicObjects.isEmpty()) {
            DynamicObject dynamicObject = dynamicObjects.get(0);
            return this.transferOverseaBalance(dynamicObject);
        }
        return null;
    }

    /**
     * Delegates to the three-argument lookup, so the bankVersion argument does not narrow the
     * result.
     */
    public OverseaBalance getLastestBalance(String accNo, String customId, String bankVersion, String currency) {
        return this.getLastestBalance(accNo, customId, currency);
    }

    /**
     * 查询最新的账户余额信息(基于精准日期查询)
     *
     * @param accNo       账户号
     * @param customId    企业ID
     * @param bankVersion 银行版本
     * @param currency    币种
     * @param balanceDate 余额日期
     * @return KD日终余额信息对象
     */
    public OverseaBalance getBalanceByDate(String accNo, String customId, String bankVersion, String currency, LocalDate balanceDate) {
        // The window covers the whole day up to 23:59:59, which includes the timestamps written by
        // both updateBalanceMt940 and updateBalanceMt942.
        LocalDateTime start = balanceDate.atStartOfDay();
        LocalDateTime end = balanceDate.atTime(23, 59, 59);
        QFilter filter = QFilter.of("number = ? and custom_id = ? and bank_version = ? and currency = ? and balance_date>= ? and balance_date<=?",
                new Object[]{accNo, customId, bankVersion, currency, start, end});
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(OVERSEA_BALANCE_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        if (dynamicObjects != null && !dynamicObjects.isEmpty()) {
            DynamicObject dynamicObject = dynamicObjects.get(0);
            return this.transferOverseaBalance(dynamicObject);
        } else {
            return null;
        }
    }

    /**
     * 格式化并转换为境外支付账户余额交换对象
     *
     * @param dynamicObject DB对象
     * @return 转换后的交换对象
     */
    public OverseaBalance transferOverseaBalance(DynamicObject dynamicObject) {
        OverseaBalance overseaBalance = new OverseaBalance();
        overseaBalance.setId(dynamicObject.getLong("id"));
        overseaBalance.setNumber(dynamicObject.getString("number"));
        overseaBalance.setName(dynamicObject.getString("name"));
        overseaBalance.setStatus(dynamicObject.getString("status"));
        overseaBalance.setEnable(dynamicObject.getString("enable"));
        overseaBalance.setCustomId(dynamicObject.getString("custom_id"));
        overseaBalance.setBankName(dynamicObject.getString("bank_name"));
        overseaBalance.setBankVersion(dynamicObject.getString("bank_version"));
        overseaBalance.setCurrency(dynamicObject.getString("currency"));
        overseaBalance.setUpdateSource(dynamicObject.getString("update_source"));
        // balance_date is read as a string and parsed with DTFactoryUtil rather than read as a
        // date value.
        overseaBalance.setBalanceDate(DTFactoryUtil.parseDateTime(dynamicObject.getString("balance_date")));
        overseaBalance.setCurrentBalance(dynamicObject.getBigDecimal("current_balance"));
        overseaBalance.setAvailableBalance(dynamicObject.getBigDecimal("available_balance"));
        overseaBalance.setLastDayBalance(dynamicObject.getBigDecimal("last_day_balance"));
        overseaBalance.setFrozenBalance(dynamicObject.getBigDecimal("frozen_balance"));
        overseaBalance.setExtSystemField(dynamicObject.getString("ext_system_field"));
        overseaBalance.setExtBizField(dynamicObject.getString("ext_biz_field"));
        overseaBalance.setExtConfigField(dynamicObject.getString("ext_config_field"));
        overseaBalance.setExtField1(dynamicObject.getString("ext_field1"));
        overseaBalance.setExtField2(dynamicObject.getString("ext_field2"));
        overseaBalance.setExtField3(dynamicObject.getString("ext_field3"));
        overseaBalance.setExtField4(dynamicObject.getString("ext_field4"));

        return overseaBalance;
    }

    /**
     * 更新余额(MT942)，余额时间取余额日期加当前时间
     *
     * @param balanceInfoList 余额信息列表
     */
    public void updateBalanceMt942(List<OverseaBalance> balanceInfoList) {


        for (OverseaBalance balanceInfo : balanceInfoList) {
            // The date is formatted and then parsed back with a new time, so only the calendar day
            // of the incoming balance date is kept. For example, a balance for day D processed at
            // 09:15:30 is stored as D 09:15:30, and a later MT942 for the same day overwrites that
            // day's row with a newer time.
            String date = balanceInfo.getBalanceDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
            String time = LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss"));
            updateOrInsertCurBalance(balanceInfo, LocalDateTime.parse(date + time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            // The logged balance date is already the new stamp, because updateOrInsertCurBalance
            // writes it back into balanceInfo.
            logger.info("更新账号" + balanceInfo.getNumber() + "的余额信息：" + parseBalanceInfo(balanceInfo));
        }
    }

    /**
     * 更新日终余额(MT940)，余额时间取余额日期的23:59:59
     *
     * @param balanceInfoList 余额信息列表
     */
    public void updateBalanceMt940(List<OverseaBalance> balanceInfoList) {

        for (OverseaBalance balanceInfo : balanceInfoList) {
            String date = balanceInfo.getBalanceDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
            // The fixed 235959 time marks the row as end-of-day, so day D is stored as D 23:59:59
            // whatever time the incoming date carried.
            updateOrInsertCurBalance(balanceInfo, LocalDateTime.parse(date + "235959", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            logger.info("更新账号" + balanceInfo.getNumber() + "的余额信息：" + parseBalanceInfo(balanceInfo));
        }
    }

    /**
     * 更新或插入余额信息
     * @param balanceInfo 余额信息对象
     * @param balanceDateTime 保存时使用的余额时间，不一定是转换的BalanceDate
     */
    private void updateOrInsertCurBalance(OverseaBalance balanceInfo, LocalDateTime balanceDateTime) {
        // The day window must be taken from the incoming balance date before
        // balanceInfo.setBalanceDate replaces it further down.
        LocalDateTime balanceDate = balanceInfo.getBalanceDate();
        final String startStr = balanceDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + "000000";
        final String endStr = balanceDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + "235959";
        LocalDateTime startTime = LocalDateTime.parse(startStr, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        LocalDateTime endTime = LocalDateTime.parse(endStr, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));

        // The existing row is matched by account number, currency and day only; customer and bank
        // version play no part in choosing it.
        StringBuilder condition = new StringBuilder("number=? and currency=? ");
        condition.append("and ").append("balance_date>=? and balance_date<=?");
        QFilter filter = QFilter.of(condition.toString(),
                new Object[]{balanceInfo.getNumber(), balanceInfo.getCurrency(), startTime, endTime});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(OVERSEA_BALANCE_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            // The caller's OverseaBalance is changed here, and the new stamp is what
            // packBalanceInfo writes to balance_date.
            balanceInfo.setBalanceDate(balanceDateTime);
            //如果当天没有余额记录，新增当天余额
            DynamicObject dynamicObject = packBalanceInfo(null, balanceInfo);
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        } else {
            balanceInfo.setBalanceDate(balanceDateTime);
            //如果当天已有余额记录，更新当天余额
            DynamicObject dynamicObject = dynamicObjects[0];
            packBalanceInfo(dynamicObject, balanceInfo);
            SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
        }
    }


    /**
     * 如果dynamicObject为空，则新建dynamicObject对象，否则更新dynamicObject对象
     * @param dynamicObject 待更新的DB对象，可为空
     * @param balanceInfo 余额信息对象
     * @return 填充后的DB对象
     */
    private DynamicObject packBalanceInfo(DynamicObject dynamicObject, OverseaBalance balanceInfo){

        // A null argument means insert, so a fresh entity object is created; otherwise the loaded
        // row is overwritten field by field.
        if(dynamicObject==null){
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(OVERSEA_BALANCE_ENTITY);
        }

        dynamicObject.set("number", balanceInfo.getNumber());
        dynamicObject.set("name", balanceInfo.getName());
        String customId = balanceInfo.getCustomId();
        // With no customer ID on the balance, the ID is taken from the thread's EBContext, so an
        // EBContext must be set when such balances are saved.
        if(StringUtils.isEmpty(customId)){
            customId = EBContext.getContext().getCustomID();
        }
        dynamicObject.set("custom_id", customId);
        dynamicObject.set("bank_name", balanceInfo.getBankName());
        dynamicObject.set("bank_version", balanceInfo.getBankVersion());
        dynamicObject.set("currency", balanceInfo.getCurrency());
        // The LocalDateTime is converted to java.util.Date through the JVM's default time zone,
        // and the same zone is assumed when the value is read back.
        dynamicObject.set("balance_date",
                Date.from(balanceInfo.getBalanceDate()
                        .atZone(ZoneId.systemDefault()).toInstant()));
        dynamicObject.set("current_balance", balanceInfo.getCurrentBalance());
        dynamicObject.set("available_balance", balanceInfo.getAvailableBalance());
        dynamicObject.set("last_day_balance", balanceInfo.getLastDayBalance());
        dynamicObject.set("frozen_balance", balanceInfo.getFrozenBalance());
        dynamicObject.set("update_source", balanceInfo.getUpdateSource());
        dynamicObject.set("ext_system_field", balanceInfo.getExtSystemField());
        dynamicObject.set("ext_biz_field", balanceInfo.getExtBizField());
        dynamicObject.set("ext_config_field", balanceInfo.getExtConfigField());
        dynamicObject.set("ext_field1", balanceInfo.getExtField1());
        dynamicObject.set("ext_field2", balanceInfo.getExtField2());
        dynamicObject.set("ext_field3", balanceInfo.getExtField3());
        dynamicObject.set("ext_field4", balanceInfo.getExtField4());
        return dynamicObject;
    }

    /**
     * 解析余额信息
     *
     * @param balanceInfo 余额信息对象
     * @return 余额信息
     */
    private static String parseBalanceInfo(OverseaBalance balanceInfo) {
        // 格式为"[账号:xxx,余额:xxx,可用余额:xxx,余额日期:xxx]"
        StringBuilder sb = new StringBuilder();
        // The labels are loaded from the ebg-aqap-proxy resource bundle by key, so the text
        // follows the current language while values are appended unformatted.
        sb.append(ResManager.loadKDString("账号:", "OverseaBalanceRepository_0", "ebg-aqap-proxy", new Object[0]))
                .append(balanceInfo.getNumber()).append(',');
        sb.append(ResManager.loadKDString("余额:", "OverseaBalanceRepository_1", "ebg-aqap-proxy", new Object[0]))
                .append(balanceInfo.getCurrentBalance()).append(',');
        sb.append(ResManager.loadKDString("可用余额:", "OverseaBalanceRepository_2", "ebg-aqap-proxy", new Object[0]))
                .append(balanceInfo.getAvailableBalance()).append(',');
        sb.append(ResManager.loadKDString("余额日期:", "OverseaBalanceRepository_3", "ebg-aqap-proxy", new Object[0]))
                .append(balanceInfo.getBalanceDate());
        // Produces a line such as [label:number,label:current,label:available,label:date] for the
        // update log.
        return "[" + sb + "]";
    }
}
