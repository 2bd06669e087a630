/*
 * Holds one account balance row, with tenant, bank version, currency and source file, and the
 * current, available, last-day and frozen amounts; it has plain getters and setters and no logic.
 */
package kd.ebg.aqap.proxy.oversea.entity;

import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * One stored account balance row of aqap_oversea_balance.
 */
public class OverseaBalance {

    /**
     * id, status and enable can be set but have no getter in this class.
     */
    private long id;
    /**
     * The account number, filled by SwiftStatementParser from :25:; printStored passes it, with
     * tenant and currency, to getLastestBalance.
     */
    private String number;
    private String name;
    private String status;
    private String enable;
    /**
     * The tenant id, copied by the parser from the current EBContext's custom id.
     */
    private String customId;
    private String bankName;
    /**
     * The bank version id from the current EBContext, such as DEMO_SWIFT.
     */
    private String bankVersion;
    /**
     * The three-letter code taken from a balance field, or from :34F: when the block has none.
     */
    private String currency;
    /**
     * The name of the statement file the row was built from.
     */
    private String updateSource;
    /**
     * The date of the closing or available balance at the start of that day; no time of day is
     * kept.
     */
    private LocalDateTime balanceDate;
    /**
     * Signed: a D mark in the source field makes it negative.
     */
    private BigDecimal currentBalance;
    /**
     * Equals currentBalance when the message had no :64:.
     */
    private BigDecimal availableBalance;
    /**
     * Null when the message had no :60F: or :60M: opening field.
     */
    private BigDecimal lastDayBalance;
    private BigDecimal frozenBalance;
    private String extSystemField;
    private String extBizField;
    private String extConfigField;
    private String extField1;
    private String extField2;
    private String extField3;
    private String extField4;

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankVersion() {
        return bankVersion;
    }

    public void setBankVersion(String bankVersion) {
        this.bankVersion = bankVersion;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getUpdateSource() {
        return updateSource;
    }

    public void setUpdateSource(String updateSource) {
        this.updateSource = updateSource;
    }

    public LocalDateTime getBalanceDate() {
        return balanceDate;
    }

    public void setBalanceDate(LocalDateTime balanceDate) {
        this.balanceDate = balanceDate;
    }

    public BigDecimal getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(BigDecimal currentBalance) {
        this.currentBalance = currentBalance;
    }

    public BigDecimal getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(BigDecimal availableBalance) {
        this.availableBalance = availableBalance;
    }

    public BigDecimal getLastDayBalance() {
        return lastDayBalance;
    }

    public void setLastDayBalance(BigDecimal lastDayBalance) {
        this.lastDayBalance = lastDayBalance;
    }

    public BigDecimal getFrozenBalance() {
        return frozenBalance;
    }

    public void setFrozenBalance(BigDecimal frozenBalance) {
        this.frozenBalance = frozenBalance;
    }

    public String getExtSystemField() {
        return extSystemField;
    }

    public void setExtSystemField(String extSystemField) {
        this.extSystemField = extSystemField;
    }

    public String getExtBizField() {
        return extBizField;
    }

    public void setExtBizField(String extBizField) {
        this.extBizField = extBizField;
    }

    public String getExtConfigField() {
        return extConfigField;
    }

    public void setExtConfigField(String extConfigField) {
        this.extConfigField = extConfigField;
    }

    public String getExtField1() {
        return extField1;
    }

    public void setExtField1(String extField1) {
        this.extField1 = extField1;
    }

    public String getExtField2() {
        return extField2;
    }

    public void setExtField2(String extField2) {
        this.extField2 = extField2;
    }

    public String getExtField3() {
        return extField3;
    }

    public void setExtField3(String extField3) {
        this.extField3 = extField3;
    }

    public String getExtField4() {
        return extField4;
    }

    public void setExtField4(String extField4) {
        this.extField4 = extField4;
    }
}

