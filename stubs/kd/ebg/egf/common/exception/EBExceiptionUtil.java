/* Stand-in for the platform's exception factory: every kind is a KDException with its message. */
package kd.ebg.egf.common.exception;

import kd.bos.exception.KDException;

public class EBExceiptionUtil {

    public static KDException serviceException(String message) {
        return new KDException(message, null);
    }

    public static KDException serviceException(String message, Throwable cause) {
        return new KDException(message, cause);
    }

    public static KDException serviceException(Throwable cause) {
        return new KDException(cause.getMessage(), cause);
    }

    public static KDException payFailException(String message, Throwable cause) {
        return new KDException(message, cause);
    }
}
