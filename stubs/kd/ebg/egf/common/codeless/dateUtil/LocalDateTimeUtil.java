/* Stand-in for the platform's codeless date-time parsing of dash-less dates. */
package kd.ebg.egf.common.codeless.dateUtil;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public class LocalDateTimeUtil {

    private static final String[] PATTERNS = {"yyyyMMdd'T'HH:mm:ss", "yyyyMMddHHmmss", "yyyyMMdd HH:mm:ss"};

    /**
     * The date-time of the text, a plain date as its start of day, or null when no pattern fits.
     */
    public static LocalDateTime tryParse(String text) {
        for (String pattern : PATTERNS) {
            try {
                return LocalDateTime.parse(text, DateTimeFormatter.ofPattern(pattern));
            } catch (DateTimeParseException e) {
                // try the next pattern
            }
        }
        try {
            return LocalDate.parse(text, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay();
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
