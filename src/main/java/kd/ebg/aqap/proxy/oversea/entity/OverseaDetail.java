/*
 * Holds one statement detail row: the account and tenant it belongs to, the source file, the
 * transaction's date, direction, amount and references, and free-text fields. It has plain getters
 * and setters and no logic.
 */
package kd.ebg.aqap.proxy.oversea.entity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * One stored statement detail row of aqap_oversea_detail.
 */
public class OverseaDetail {

    /**
     * id, status, createtime, modifytime and enable can be set but have no getter here.
     */
    private long id;
    /**
     * The account number, filled by the parser from the block's :25:.
     */
    private String number;
    private String name;
    private String status;
    private LocalDateTime createtime;
    private LocalDateTime modifytime;
    private String enable;
    /**
     * The tenant id, from the current EBContext's custom id.
     */
    private String customId;
    private String payBankName;
    /**
     * The bank version id from the current EBContext; the parser fills this field, not
     * payBankName.
     */
    private String payBankVersion;
    private String benefitAccNo;
    private String benefitAccName;
    private String benefitBankName;
    /**
     * The name of the file the detail came from; printStored shows it in brackets.
     */
    private String detailFileName;
    private String detailType;
    /**
     * The currency of the block's balance fields, or of :34F: when none is present; it is null if
     * the block has neither.
     */
    private String currency;
    /**
     * Always the unsigned amount from :61:, since the pattern admits only digits and commas; the
     * direction is held in cordFlag.
     */
    private BigDecimal txAmt;
    private BigDecimal balance;
    /**
     * The :61: mark as written: C, D, RC or RD.
     */
    private String cordFlag;
    /**
     * The six-digit value date of the :61:, read as yyMMdd.
     */
    private LocalDate txDate;
    /**
     * The trimmed reference before any slash; an entry without one gets an empty string, not null.
     */
    private String detail_no;
    /**
     * The text after //, or null when the :61: has no such part.
     */
    private String bankOrderid;
    /**
     * The three characters after the N, S or F letter, such as TRF in NTRF.
     */
    private String transType;
    /**
     * The text of the :86: that directly follows the :61:, or null when no :86: follows.
     */
    private String explanation;
    private String useDesc;
    private String memory;
    private String payid;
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

    public void setCreatetime(LocalDateTime createtime) {
        this.createtime = createtime;
    }

    public void setModifytime(LocalDateTime modifytime) {
        this.modifytime = modifytime;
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

    public String getPayBankName() {
        return payBankName;
    }

    public void setPayBankName(String payBankName) {
        this.payBankName = payBankName;
    }

    public String getPayBankVersion() {
        return payBankVersion;
    }

    public void setPayBankVersion(String payBankVersion) {
        this.payBankVersion = payBankVersion;
    }

    public String getBenefitAccNo() {
        return benefitAccNo;
    }

    public void setBenefitAccNo(String benefitAccNo) {
        this.benefitAccNo = benefitAccNo;
    }

    public String getBenefitAccName() {
        return benefitAccName;
    }

    public void setBenefitAccName(String benefitAccName) {
        this.benefitAccName = benefitAccName;
    }

    public String getBenefitBankName() {
        return benefitBankName;
    }

    public void setBenefitBankName(String benefitBankName) {
        this.benefitBankName = benefitBankName;
    }

    public String getDetailFileName() {
        return detailFileName;
    }

    public void setDetailFileName(String detailFileName) {
        this.detailFileName = detailFileName;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Read it together with getCordFlag, since the amount itself carries no sign.
     */
    public BigDecimal getTxAmt() {
        return txAmt;
    }

    public void setTxAmt(BigDecimal txAmt) {
        this.txAmt = txAmt;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public String getCordFlag() {
        return cordFlag;
    }

    public void setCordFlag(String cordFlag) {
        this.cordFlag = cordFlag;
    }

    public LocalDate getTxDate() {
        return txDate;
    }

    public void setTxDate(LocalDate txDate) {
        this.txDate = txDate;
    }

    public String getDetail_no() {
        return detail_no;
    }

    public void setDetail_no(String detail_no) {
        this.detail_no = detail_no;
    }

    public String getBankOrderid() {
        return bankOrderid;
    }

    public void setBankOrderid(String bankOrderid) {
        this.bankOrderid = bankOrderid;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    /**
     * May span several lines, because the :86: text is stored unchanged; printStored replaces the
     * line breaks before printing.
     */
    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getUseDesc() {
        return useDesc;
    }

    public void setUseDesc(String useDesc) {
        this.useDesc = useDesc;
    }

    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public String getPayid() {
        return payid;
    }

    public void setPayid(String payid) {
        this.payid = payid;
    }

    /**
     * SwiftStatementParser sets none of extSystemField, extBizField, extConfigField or extField1
     * to extField4, so the rows it builds carry null in all seven.
     */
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

