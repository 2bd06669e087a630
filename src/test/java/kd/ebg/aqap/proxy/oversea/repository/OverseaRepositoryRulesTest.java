package kd.ebg.aqap.proxy.oversea.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.egf.common.context.EBContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OverseaRepositoryRulesTest {

    /**
     * The base day, 2026-11-01.
     */
    private static final LocalDate D1 = LocalDate.of(2026, 11, 1);

    private final OverseaDetailRepository details = SpringContextUtil.getBean(OverseaDetailRepository.class);
    private final OverseaBalanceRepository balances = SpringContextUtil.getBean(OverseaBalanceRepository.class);

    @BeforeEach
    void setUp() {
        EBContext.setContext(EBContext.builder().customID("rules").bankVersionID("VR").bankLoginID("LR").build());
    }

    /**
     * The file name is what MT942 replacement matches on in mt942ReplacesTheRowsOfTheSameFileName.
     */
    private static OverseaDetail detail(String account, String currency, LocalDate day, String amount, String file) {
        OverseaDetail detail = new OverseaDetail();
        detail.setCustomId("rules");
        detail.setNumber(account);
        detail.setCurrency(currency);
        detail.setTxDate(day);
        detail.setTxAmt(new BigDecimal(amount));
        detail.setDetailFileName(file);
        return detail;
    }

    private static OverseaBalance balance(String account, LocalDate day, String amount) {
        OverseaBalance balance = new OverseaBalance();
        balance.setNumber(account);
        balance.setCurrency("EUR");
        balance.setBankVersion("VR");
        // A null day gives a null balance date, which the rollback test relies on.
        balance.setBalanceDate(day == null ? null : day.atStartOfDay());
        balance.setCurrentBalance(new BigDecimal(amount));
        return balance;
    }

    private static List<String> amounts(List<OverseaDetail> rows) {
        List<String> result = new ArrayList<>();
        // Normalises scale so that, for example, a stored 10.00 compares as "10".
        rows.forEach(r -> result.add(r.getTxAmt().stripTrailingZeros().toPlainString()));
        return result;
    }

    @Test
    void mt940ReplacesTheAccountsRowsOverItsDateSpanAndQueryDetailReturnsTheRangeOldestFirst() {
        // Rows are given out of date order, so the oldest-first order of the results must come
        // from queryDetail.
        details.updateDetailFromMT940(List.of(detail("A1", "EUR", D1.plusDays(2), "3", "f1"),
                detail("A1", "EUR", D1, "1", "f1"), detail("A1", "EUR", D1.plusDays(1), "2", "f1"),
                detail("A1", "EUR", D1.plusDays(3), "4", "f1"), detail("A1", "USD", D1.plusDays(1), "9", "f1")));

        // This second load spans D1 to D1+2, so all EUR rows of A1 on those days are replaced,
        // including D1+1, which had no new row. D1+3 keeps 4, and the USD row is left alone.
        details.updateDetailFromMT940(List.of(detail("A1", "EUR", D1, "10", "f2"),
                detail("A1", "EUR", D1.plusDays(2), "30", "f2")));

        // Expected: 10 (D1), 30 (D1+2), 4 (D1+3); the 2 of D1+1 is gone.
        assertEquals(List.of("10", "30", "4"), amounts(details.queryDetail("rules", D1, D1.plusDays(3), "A1", "EUR")));
        assertEquals(List.of("10"), amounts(details.queryDetail("rules", D1, D1, "A1", "EUR")));
        assertEquals(List.of("9"), amounts(details.queryDetail("rules", D1, D1.plusDays(3), "A1", "USD")));
    }

    @Test
    void mt942ReplacesTheRowsOfTheSameFileName() {
        details.updateDetailFromMT942(List.of(detail("A2", "EUR", D1, "1", "intra1"), detail("A2", "EUR", D1, "2", "intra1")));
        details.updateDetailFromMT942(List.of(detail("A2", "EUR", D1, "5", "intra2")));

        // Reloading intra1 replaces both of its rows (1 and 2) with 3, while intra2's 5 stays.
        details.updateDetailFromMT942(List.of(detail("A2", "EUR", D1, "3", "intra1")));

        assertEquals(List.of("5", "3"), amounts(details.queryDetail("rules", D1, D1, "A2", "EUR")));
    }

    @Test
    void aBalanceStoredTwiceOnOneDayIsUpdatedAndTheLatestDayIsFound() {
        balances.updateBalanceMt940(List.of(balance("B1", D1, "100")));
        // The second write on the same day updates the stored value to 150 instead of adding a
        // row.
        balances.updateBalanceMt940(List.of(balance("B1", D1, "150")));
        balances.updateBalanceMt942(List.of(balance("B1", D1.minusDays(1), "90")));

        // Two rows are expected: one for D1 and one for the day before, from MT942.
        assertEquals(2, QueryServiceHelper.query("aqap_oversea_balance", "id",
                QFilter.of("number = ?", "B1").toArray()).size());
        OverseaBalance stored = balances.getBalanceByDate("B1", "rules", "VR", "EUR", D1);
        assertEquals(0, new BigDecimal("150").compareTo(stored.getCurrentBalance()));
        // Stored at the start of the day, the balance comes back dated 23:59:59 of that day.
        assertEquals(D1.atTime(23, 59, 59), stored.getBalanceDate());
        // D1 is later than D1-1, so the latest balance is D1's.
        assertEquals(D1.atTime(23, 59, 59), balances.getLastestBalance("B1", "rules", "EUR").getBalanceDate());
    }

    @Test
    void aBalanceWithNoDateRollsBackTheDetailsOfTheSameFile() {
        // The middle pay-state list is empty; the dateless balance is expected to make the whole
        // call throw.
        assertThrows(KDException.class, () -> OverseaDBHelper.updateDetailAndPayStateAndBalanceFromMT940(
                List.of(detail("A3", "EUR", D1, "1", "f3")), new ArrayList<>(), List.of(balance("A3", null, "1"))));

        // The detail written in the same call must not remain, so the call's writes were rolled
        // back.
        assertTrue(details.queryDetail("rules", D1, D1, "A3", "EUR").isEmpty());
    }
}
