/* Stand-in for the platform's currency codes: numeric or alphabetic ISO 4217 code to the alphabetic code. */
package kd.ebg.aqap.common.framework.utils;

import java.util.Currency;

public class CurrencyUtils {

    public static String convert2Iso(String code) {
        if (code == null || code.isEmpty()) {
            return code;
        }
        if (code.chars().allMatch(Character::isDigit)) {
            int numeric = Integer.parseInt(code);
            return Currency.getAvailableCurrencies().stream().filter(c -> c.getNumericCode() == numeric)
                    .map(Currency::getCurrencyCode).findFirst().orElse(code);
        }
        return Currency.getInstance(code.toUpperCase()).getCurrencyCode();
    }
}
