/* Stand-in for the platform's MDC helper: puts the bank keys of the context into the SLF4J MDC. */
package kd.ebg.egf.common.log;

import kd.ebg.egf.common.context.EBContext;

import org.slf4j.MDC;

public class MDCUtil {

    public static void clearBankMDC() {
        MDC.remove("customID");
        MDC.remove("bankVersionID");
        MDC.remove("bankLoginID");
    }

    public static void initMDC() {
        initMDC(EBContext.getContext());
    }

    public static void initMDC(EBContext context) {
        if (context != null) {
            MDC.put("customID", context.getCustomID());
            MDC.put("bankVersionID", context.getBankVersionID());
            MDC.put("bankLoginID", context.getBankLoginID());
        }
    }
}
