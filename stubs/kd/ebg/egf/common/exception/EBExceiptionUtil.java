/*
 * Stand-in for the host platform's exception factory: a service exception is an unchecked exception
 * carrying the message.
 */
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {

    public static RuntimeException serviceException(String message) {
        return new RuntimeException(message);
    }
}
