/* Stand-in for the platform's codeless date parsing of dash-less dates. */
package kd.ebg.egf.common.codeless.dateUtil;

import java.time.LocalDate;
import java.time.LocalDateTime;

public class LocalDateUtil {

    /**
     * The date of the text, or null when it is no date.
     */
    public static LocalDate tryParse(String text) {
        LocalDateTime dateTime = LocalDateTimeUtil.tryParse(text);
        return dateTime == null ? null : dateTime.toLocalDate();
    }
}
