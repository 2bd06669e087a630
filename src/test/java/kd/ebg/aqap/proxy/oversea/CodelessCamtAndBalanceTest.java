/*
 * Drives the demo CAMT handler and the demo balance implementation end to end. A camt.053 sample
 * is written into the version's MT940 folder and the handler is run. The test then reads back the
 * details, the payment state, the stored balances and the backup copy. Each test points user.dir
 * at its own temp folder and uses its own tenant and version id. The last test stores a balance
 * directly and asks the balance implementation for it.
 */
package kd.ebg.aqap.proxy.oversea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.banks.demo.DemoBalanceImpl;
import kd.ebg.aqap.banks.demo.DemoCAMTHandler;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.DetailInfoService;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.repository.OverseaBalanceRepository;
import kd.ebg.aqap.proxy.oversea.utils.OverseaFileStorageUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CodelessCamtAndBalanceTest {

    /**
     * Resolved to an absolute path once, when the class loads, so it is fixed before setUp changes
     * user.dir for each test.
     */
    private static final Path SAMPLE = Paths.get("example", "data", "camt", "camt.053_20261210.xml").toAbsolutePath();
    /**
     * One account number is shared by three tests, and their records are told apart by tenant,
     * which every query here passes.
     */
    private static final String IBAN = "GB33BUKB20201555555555";

    @TempDir
    Path work;

    @BeforeEach
    void setUp() {
        OverseaTestSupport.useWorkDir(work);
    }

    /**
     * Registers the login before the context is built and set as current, writes the file, then
     * runs the handler. The context is set as current again after run, so the queries and paths
     * that follow are taken with this tenant and version.
     */
    private static void runCamt(String tenant, String version, String fileName, String content) throws Exception {
        OverseaTestSupport.registerLogin(tenant, "LC", version, Map.of());
        DemoCAMTHandler.registerCodeLess(version);
        EBContext context = OverseaTestSupport.context(tenant, version, "LC");
        // The camt.053 file is placed in the folder named for MT940 of this version, which is
        // where the CAMT handler is expected to find it.
        OverseaTestSupport.write(OverseaFileStorageUtil.getMT940FilePath(version), fileName, content);
        DemoCAMTHandler handler = new DemoCAMTHandler();
        handler.initContext(context);
        handler.run();
        EBContext.setContext(context);
    }

    @Test
    void aCamtFileOfTodayStoresItsDetailsThePaymentItSettlesAndItsClosingBalance() throws Exception {
        BankAcntService.getInstance().register(new BankAcnt("tcamt", IBAN));
        PaymentInfo payment = new PaymentInfo();
        payment.setId("PAY-0003");
        // Saved before the run with detail sequence id PAY-0003, and the test expects the run to
        // move it to SUCCESS.
        payment.setBankDetailSeqID("PAY-0003");
        SpringContextUtil.getBean(PaymentInfoRepository.class).save(payment);
        // Today's date as yyyyMMdd, for example 20261210 on 10 December 2026. It names the file,
        // and the closing balance is then looked up under LocalDate.now(), while the details keep
        // the sample's own booking dates.
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);

        runCamt("tcamt", "VC", "camt.053_" + today + ".xml", Files.readString(SAMPLE));

        List<DetailInfo> details = DetailInfoService.getInstance().query("tcamt", IBAN);
        assertEquals(2, details.size());
        assertEquals(LocalDate.of(2026, 12, 9), details.get(0).getTransDate());
        // compareTo is used rather than equals, so a stored 1500.250 still matches 1500.25
        // whatever its scale.
        assertEquals(0, new BigDecimal("1500.25").compareTo(details.get(0).getCreditAmount()));
        assertEquals(0, BigDecimal.ZERO.compareTo(details.get(0).getDebitAmount()));
        assertEquals(0, new BigDecimal("350.00").compareTo(details.get(1).getDebitAmount()));
        assertEquals("GBP", details.get(1).getCurrency());
        assertEquals(PaymentState.SUCCESS.getId(),
                SpringContextUtil.getBean(PaymentInfoRepository.class).findByBankDetailSeqID("PAY-0003").getStatus());
        OverseaBalance balance = SpringContextUtil.getBean(OverseaBalanceRepository.class)
                .getBalanceByDate(IBAN, "tcamt", "VC", "GBP", LocalDate.now());
        assertEquals(0, new BigDecimal("9150.25").compareTo(balance.getCurrentBalance()));
        // Exactly one balance row must exist in aqap_oversea_balance for this number and tenant
        // after the run.
        assertEquals(1, QueryServiceHelper.query("aqap_oversea_balance", "id",
                QFilter.of("number = ? and custom_id = ?", IBAN, "tcamt").toArray()).size());
        assertTrue(new File(OverseaFileStorageUtil.getMT940BakFilePath("VC"), "camt.053_" + today + ".xml").exists());
    }

    @Test
    void anEntryWithoutABookingDateDoesNotLoseTheFilesDetails() throws Exception {
        BankAcntService.getInstance().register(new BankAcnt("tnodate", IBAN));

        // Deleting the BookgDt element removes the booking date from the sample's entry dated
        // 2026-12-09 only. Both details must still be stored, the first with a null date and the
        // second keeping 2026-12-10.
        runCamt("tnodate", "VD", "camt.053_20261210.xml",
                Files.readString(SAMPLE).replace("<BookgDt><Dt>2026-12-09</Dt></BookgDt>", ""));

        List<DetailInfo> details = DetailInfoService.getInstance().query("tnodate", IBAN);
        assertEquals(2, details.size());
        assertNull(details.get(0).getTransDate());
        assertEquals(LocalDate.of(2026, 12, 10), details.get(1).getTransDate());
    }

    @Test
    void anAccountTheAccountServiceDoesNotHoldStoresNoDetails() throws Exception {
        // No account is registered for tnoacc, so no details are expected. The closing balance is
        // still stored, dated 10 December 2026, matching the file name.
        runCamt("tnoacc", "VN", "camt.053_20261210.xml", Files.readString(SAMPLE));

        assertTrue(DetailInfoService.getInstance().query("tnoacc", IBAN).isEmpty());
        assertEquals(LocalDate.of(2026, 12, 10), SpringContextUtil.getBean(OverseaBalanceRepository.class)
                .getLastestBalance(IBAN, "tnoacc", "GBP").getBalanceDate().toLocalDate());
    }

    @Test
    void theBalanceQueryAnswersTheLatestStoredBalanceAndFailsWhenThereIsNone() {
        // Only a context is set here; no login or file is involved, and the balance is stored
        // directly through the repository.
        EBContext.setContext(EBContext.builder().customID("tbal").bankVersionID("VB").build());
        OverseaBalance stored = new OverseaBalance();
        stored.setNumber("ACCBAL");
        stored.setCurrency("EUR");
        stored.setBankVersion("VB");
        stored.setCurrentBalance(new BigDecimal("300"));
        stored.setLastDayBalance(new BigDecimal("250"));
        // Stored at the start of 1 December. The answer is expected at 23:59:59 of that same day,
        // with 300 as current balance and 250 as last-day available balance.
        stored.setBalanceDate(LocalDate.of(2026, 12, 1).atStartOfDay());
        SpringContextUtil.getBean(OverseaBalanceRepository.class).updateBalanceMt940(List.of(stored));
        BankAcnt account = new BankAcnt("tbal", "ACCBAL");

        BalanceInfo balance = new DemoBalanceImpl().doBiz(new BankBalanceRequest(account, "EUR")).getBalances().get(0);

        assertEquals(0, new BigDecimal("300").compareTo(balance.getCurrentBalance()));
        assertEquals(0, new BigDecimal("250").compareTo(balance.getLastDayAvlBalance()));
        assertEquals(LocalDate.of(2026, 12, 1).atTime(23, 59, 59), balance.getBalanceDateTime());
        // No balance exists for USD, so the call must throw a KDException carrying exactly this
        // message and no cause.
        KDException none = assertThrows(KDException.class,
                () -> new DemoBalanceImpl().doBiz(new BankBalanceRequest(account, "USD")));
        assertEquals("余额记录不存在，请先确认银行是否推送了对应的文件数据。", none.getMessage());
        assertNull(none.getCause());
    }
}
