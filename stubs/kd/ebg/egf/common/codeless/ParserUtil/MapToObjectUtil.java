/* Stand-in for the platform's codeless mapping: a record's path-to-text map to field-to-value. */
package kd.ebg.egf.common.codeless.ParserUtil;

import java.util.HashMap;
import java.util.Map;

public class MapToObjectUtil {

    public static Map<String, String> coventMap(Map<String, String> record, Map<String, String> fields) {
        Map<String, String> result = new HashMap<>();
        fields.forEach((field, path) -> {
            if (record.containsKey(path)) {
                result.put(field, record.get(path));
            }
        });
        return result;
    }
}
