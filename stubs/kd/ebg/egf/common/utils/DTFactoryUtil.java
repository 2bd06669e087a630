/* Stand-in for the platform's date parsing: reads the "yyyy-MM-dd HH:mm:ss[.fff]" text of the stand-in database. */
package kd.ebg.egf.common.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;

public class DTFactoryUtil {

    public static LocalDateTime parseDateTime(String text) {
        return text == null ? null : LocalDateTime.parse(text.trim().replace(' ', 'T'));
    }

    public static LocalDate parseDate(String text) {
        return text == null ? null : LocalDate.parse(text.trim().substring(0, 10));
    }
}
