/* Stand-in for the platform SDK's checked exception. */
package kd.sdk.ebg.trd.exception;

public class SDKException extends Exception {

    public SDKException(String message, Throwable cause) {
        super(message, cause);
    }
}
