/*
 * Selects camt.053 statement files by name, tells whether a file is today's, and registers the
 * codeless mapping that turns each statement's entries and balances into detail and balance
 * records. The business codes registered here are the same constants the getters hand to the base
 * class, so changing only one side breaks the lookup.
 */
package kd.ebg.aqap.banks.demo;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.proxy.oversea.AbstractCodelessCAMTHandler;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.model.codeless.CodeLess;

/**
 * The demo bank's camt.053 statements: files whose name holds "camt.053", dated by the
 * "yyyyMMdd" in their name; parsed through the two codeless configurations below.
 */
public class DemoCAMTHandler extends AbstractCodelessCAMTHandler {

    static final String DETAIL_BIZ_CODE = "camt053Detail";
    static final String BALANCE_BIZ_CODE = "camt053Balance";

    private static final String STATEMENT = "Document/BkToCstmrStmt/Stmt";
    /**
     * Unlike the entry-relative paths used below, this one begins at the document root and points
     * at the statement's account IBAN.
     */
    private static final String IBAN = "/" + STATEMENT + "/Acct/Id/IBAN";

    /**
     * Registers the camt.053 configurations of a bank version: one detail per entry, and the
     * closing balance.
     */
    public static void registerCodeLess(String bankVersionID) {
        CodeLessService service = CodeLessService.getInstance();
        service.register(bankVersionID, "queryDetail", DETAIL_BIZ_CODE, new CodeLess(STATEMENT + "/Ntry")
                .field("accNo", IBAN)
                .field("currency", "Amt@Ccy")
                .field("transDate", "BookgDt/Dt")
                .field("kdFlag", "NtryDtls/TxDtls/Refs/EndToEndId")
                .field("explanation", "AddtlNtryInf")
                .judge("debitAmount", "Amt", "CdtDbtInd", "DBIT")
                .judge("creditAmount", "Amt", "CdtDbtInd", "CRDT"));
        // Current and available balance both read the same Amt, and keepOnly on the type code CLBD
        // narrows the Bal elements to the closing one.
        service.register(bankVersionID, "queryBalance", BALANCE_BIZ_CODE, new CodeLess(STATEMENT + "/Bal")
                .field("accNo", IBAN)
                .field("currency", "Amt@Ccy")
                .field("currentBalance", "Amt")
                .field("availableBalance", "Amt")
                .field("balanceDateTime", "Dt/Dt")
                .keepOnly("Tp/CdOrPrtry/Cd", "CLBD"));
    }

    @Override
    public boolean isNeedToProcessFile(String fileName) {
        // The name is lower-cased first, so "CAMT.053" in a name matches as well.
        return fileName.toLowerCase().contains("camt.053");
    }

    @Override
    protected String getBalanceBizCode() {
        return BALANCE_BIZ_CODE;
    }

    @Override
    protected String getDetailBizCode() {
        return DETAIL_BIZ_CODE;
    }

    @Override
    protected boolean isTodayFile(File file) {
        // Today comes from the system clock and zone as eight yyyyMMdd digits, and those digits
        // may sit anywhere in the name.
        return file.getName().contains(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
    }
}
