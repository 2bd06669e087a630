/* Stand-in for the platform's codeless helpers: the field map of the current context's configuration. */
package kd.ebg.egf.common.codeless.PackerUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;

public class CodeLessUtil {

    public static Map<String, String> getNeedParam() {
        return new LinkedHashMap<>(EBContext.getContext().getCodeLess().getFields());
    }
}
