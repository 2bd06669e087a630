/*
 * Turns parsed SWIFT blocks into detail and balance rows. Each block is scanned once for the
 * account, currency and balance fields, then again for :61: lines, each matched against
 * STATEMENT_LINE and paired with a directly following :86:. Tenant and bank version come from the
 * current EBContext, which must be set before parse is called.
 */
package kd.ebg.aqap.banks.demo;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.swift.model.SwiftTextBlock;
import kd.ebg.egf.common.context.EBContext;

/**
 * The demo bank's reading of MT940 and MT942 messages: the account from :25:, one detail per :61:
 * with the :86: after it, and the balance from :62F:/:62M: or :64: (:60F:/:60M: as the last day
 * balance).
 */
class SwiftStatementParser {

    /**
     * The groups hold, in order: the six-digit value date; an optional four-digit entry date that
     * is not read; the mark C, D, RC or RD; the amount; the three characters after N, S or F; the
     * reference up to a slash or line break; and the text after //. With DOTALL the trailing .*
     * swallows any further lines. After the date, "C1500,NTRFREF1//B2" gives mark C, amount 1500,
     * type TRF, reference REF1 and bank reference B2.
     */
    private static final Pattern STATEMENT_LINE = Pattern.compile(
            "(\\d{6})(\\d{4})?(R?[CD])[A-Z]?([0-9,]+)[NSF]([A-Z0-9]{3})([^/\\n]*)(?://([^\\n]*))?.*", Pattern.DOTALL);

    private static final DateTimeFormatter YYMMDD = DateTimeFormatter.ofPattern("yyMMdd");

    static void parse(List<SwiftTextBlock> blocks, String fileName, List<OverseaDetail> details,
                      List<OverseaBalance> balances) {
        EBContext context = EBContext.getContext();
        for (SwiftTextBlock block : blocks) {
            List<Map.Entry<String, String>> fields = block.getFields();
            String account = null;
            String currency = null;
            String[] closing = null;
            String[] available = null;
            String[] opening = null;
            // A later occurrence of a field overwrites an earlier one, so the last :25: and the
            // last balance of each kind in a block win.
            for (Map.Entry<String, String> field : fields) {
                switch (field.getKey()) {
                    case "25":
                        account = field.getValue().trim();
                        break;
                    case "60F":
                    case "60M":
                        opening = balance(field.getValue());
                        break;
                    case "62F":
                    case "62M":
                        closing = balance(field.getValue());
                        break;
                    case "64":
                        available = balance(field.getValue());
                        break;
                    case "34F":
                        // :34F: supplies the currency only when no balance field does, because the
                        // loop below overwrites it.
                        currency = field.getValue().substring(0, 3);
                        break;
                    default:
                        break;
                }
            }
            // The order matters: opening, then closing, then available, so the currency of the
            // last one present is used.
            for (String[] b : new String[][]{opening, closing, available}) {
                if (b != null) {
                    currency = b[2];
                }
            }
            for (int i = 0; i < fields.size(); i++) {
                if (!"61".equals(fields.get(i).getKey())) {
                    continue;
                }
                Matcher m = STATEMENT_LINE.matcher(fields.get(i).getValue());
                // A :61: that does not match is skipped without a row.
                if (!m.matches()) {
                    continue;
                }
                OverseaDetail detail = new OverseaDetail();
                detail.setNumber(account);
                detail.setCurrency(currency);
                detail.setCustomId(context.getCustomID());
                detail.setPayBankVersion(context.getBankVersionID());
                detail.setDetailFileName(fileName);
                detail.setTxDate(LocalDate.parse(m.group(1), YYMMDD));
                detail.setCordFlag(m.group(3));
                detail.setTxAmt(amount(m.group(4)));
                detail.setTransType(m.group(5));
                detail.setDetail_no(m.group(6).trim());
                detail.setBankOrderid(m.group(7));
                // Only an :86: directly after the :61: is taken.
                if (i + 1 < fields.size() && "86".equals(fields.get(i + 1).getKey())) {
                    detail.setExplanation(fields.get(i + 1).getValue());
                }
                details.add(detail);
            }
            // Closing wins over available; a block with neither yields no balance row, even if it
            // holds details.
            String[] current = closing != null ? closing : available;
            if (current != null) {
                OverseaBalance balance = new OverseaBalance();
                balance.setNumber(account);
                balance.setCurrency(currency);
                balance.setCustomId(context.getCustomID());
                balance.setBankVersion(context.getBankVersionID());
                balance.setUpdateSource(fileName);
                balance.setBalanceDate(LocalDate.parse(current[1], YYMMDD).atStartOfDay());
                balance.setCurrentBalance(signed(current));
                // Without :64: the available balance equals the current one; without :60F:/:60M:
                // the last-day balance is null.
                balance.setAvailableBalance(available == null ? signed(current) : signed(available));
                balance.setLastDayBalance(opening == null ? null : signed(opening));
                balances.add(balance);
            }
        }
    }

    /**
     * A balance field "C261210EUR1234,56" as its mark, date, currency and amount.
     */
    private static String[] balance(String value) {
        // The positions are fixed: mark at 0, six date digits at 1 to 6, currency at 7 to 9, and
        // the amount from 10. A value shorter than ten characters throws.
        return new String[]{value.substring(0, 1), value.substring(1, 7), value.substring(7, 10), value.substring(10).trim()};
    }

    private static BigDecimal signed(String[] balance) {
        BigDecimal amount = amount(balance[3]);
        // Only a D mark makes the value negative: D with 1234,56 gives -1234.56, while C gives
        // 1234.56.
        return "D".equals(balance[0]) ? amount.negate() : amount;
    }

    private static BigDecimal amount(String swiftAmount) {
        // SWIFT writes a comma as the decimal mark, so "1500," becomes "1500.", which BigDecimal
        // reads as 1500.
        return new BigDecimal(swiftAmount.replace(',', '.'));
    }
}
