/*
 * Runs the demo MT940 and MT942 handlers on one file each, written into the version's input
 * folder. Before that, user.dir is pointed at a fresh temp folder and a login and current context
 * are set up. Each test then reads back the stored details, the balance and the BankFile record of
 * the file. It also checks that the file was moved to the backup folder.
 */
package kd.ebg.aqap.proxy.oversea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.demo.DemoMT940Handler;
import kd.ebg.aqap.banks.demo.DemoMT942Handler;
import kd.ebg.aqap.common.model.BankFile;
import kd.ebg.aqap.common.model.repository.BankFileRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.oversea.repository.OverseaBalanceRepository;
import kd.ebg.aqap.proxy.oversea.repository.OverseaDetailRepository;
import kd.ebg.aqap.proxy.oversea.utils.OverseaFileStorageUtil;
import kd.ebg.egf.common.context.EBContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatementHandlerTest {

    /**
     * The messages write this day as 261210 in yyMMdd form, and the queries use it as both start
     * and end date.
     */
    private static final LocalDate DAY = LocalDate.of(2026, 12, 10);

    @TempDir
    File dir;

    @BeforeEach
    void setUp() {
        OverseaTestSupport.useWorkDir(dir.toPath());
    }

    @Test
    void mt940RunStoresTheFileItsDetailsAndBalanceAndBacksItUp() throws Exception {
        // The file written below is plain text, with is_need_pgp given as the text false; the
        // MT942 login passes no parameters at all.
        OverseaTestSupport.registerLogin("t940", "L940", "V940", Map.of("is_need_pgp", "false"));
        EBContext context = OverseaTestSupport.context("t940", "V940", "L940");
        String folder = OverseaFileStorageUtil.getMT940FilePath("V940");
        String bak = OverseaFileStorageUtil.getMT940BakFilePath("V940");
        // A debit of 12,50 and a credit of 200,00 against an opening balance of 1000,00 give the
        // closing balance of 1187,50 (1000 - 12.50 + 200). The first :86: field runs over two
        // lines.
        OverseaTestSupport.write(folder, "MT940_1.txt", OverseaTestSupport.mt940("ACC940", "261210",
                ":61:2612101210D12,50NTRFPAY1//B1\n:86:rent\ndecember\n:61:2612101210C200,00NTRFREF2//B2\n:86:refund\n",
                "1187,50"));

        DemoMT940Handler handler = new DemoMT940Handler();
        handler.initContext(context);
        handler.run();

        List<OverseaDetail> details = SpringContextUtil.getBean(OverseaDetailRepository.class)
                .queryDetail("t940", DAY, DAY, "ACC940", "EUR");
        assertEquals(2, details.size());
        // stripTrailingZeros then setScale(2) brings 12.5 or 12.500 to 12.50, since
        // BigDecimal.equals also compares scale.
        assertEquals(new BigDecimal("12.50"), details.get(0).getTxAmt().stripTrailingZeros().setScale(2));
        assertEquals("D", details.get(0).getCordFlag());
        // The continuation line is kept, joined to the first line with a line break.
        assertEquals("rent\ndecember", details.get(0).getExplanation());
        OverseaBalance balance = SpringContextUtil.getBean(OverseaBalanceRepository.class)
                .getBalanceByDate("ACC940", "t940", "V940", "EUR", DAY);
        assertEquals(0, new BigDecimal("1187.50").compareTo(balance.getCurrentBalance()));
        // The balance is dated at the last second of the statement day, not at midnight.
        assertEquals(DAY.atTime(23, 59, 59), balance.getBalanceDate());
        assertTrue(SpringContextUtil.getBean(BankFileRepository.class).findAll().stream()
                .anyMatch(f -> "MT940_1.txt".equals(f.getFileName()) && "MT940".equals(f.getFileType())));
        assertTrue(new File(bak, "MT940_1.txt").exists());
        // The file is moved, not copied: it is in the backup folder and gone from the input
        // folder.
        assertFalse(new File(folder, "MT940_1.txt").exists());

        // A second run finds the input folder empty, and the test only requires that it does not
        // throw.
        DemoMT940Handler again = new DemoMT940Handler();
        again.initContext(context);
        again.run();
    }

    @Test
    void mt942RunStoresTheFileItsDetailsAndBalanceAndBacksItUp() throws Exception {
        OverseaTestSupport.registerLogin("t942", "L942", "V942", Map.of());
        EBContext context = OverseaTestSupport.context("t942", "V942", "L942");
        String folder = OverseaFileStorageUtil.getMT942FilePath("V942");
        String bak = OverseaFileStorageUtil.getMT942BakFilePath("V942");
        // One MT942 message with a single credit of 50,00 on 261210; its :64: amount of 550,00 is
        // the balance expected below.
        OverseaTestSupport.write(folder, "MT942_1.txt", "{1:F01DEMOBANKAXXX0000000000}{2:I942DEMOBANKXXXXN}{4:\n"
                + ":20:INTRA1\n:25:ACC942\n:28C:1/1\n:34F:EURD0,\n:13D:2612101015+0100\n"
                + ":61:2612101210C50,00NTRFNONREF//B9\n:86:incoming\n:90C:1EUR50,00\n:64:C261210EUR550,00\n-}\n");

        DemoMT942Handler handler = new DemoMT942Handler();
        handler.initContext(context);
        handler.run();

        List<OverseaDetail> details = SpringContextUtil.getBean(OverseaDetailRepository.class)
                .queryDetail("t942", DAY, DAY, "ACC942", "EUR");
        assertEquals(1, details.size());
        // Each detail records the name of the file it came from.
        assertEquals("MT942_1.txt", details.get(0).getDetailFileName());
        OverseaBalance balance = SpringContextUtil.getBean(OverseaBalanceRepository.class)
                .getLastestBalance("ACC942", "t942", "EUR");
        assertEquals(0, new BigDecimal("550").compareTo(balance.getCurrentBalance()));
        // Only the date part is compared, matching the 261210 of the message; the time of day is
        // not checked.
        assertEquals(DAY, balance.getBalanceDate().toLocalDate());
        assertTrue(SpringContextUtil.getBean(BankFileRepository.class).findAll().stream()
                .map(BankFile::getFileType).anyMatch("MT942"::equals));
        assertTrue(new File(bak, "MT942_1.txt").exists());
    }
}
