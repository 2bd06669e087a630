/* Stand-in for the platform's shortcuts to the current bank request context. */
package kd.ebg.egf.common.context;

public class RequestContextUtils {

    public static EBContext getRequestContext() {
        return EBContext.getContext();
    }

    public static String getBankParameterValue(String name) {
        return EBContext.getContext().getParameter().getBankParameter(name);
    }

    public static String getCharset() {
        return "UTF-8";
    }
}
