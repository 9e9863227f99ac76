/*
 * Stand-in for the host platform's shortcuts to the current request context (EBContext).
 */
package kd.ebg.egf.common.context;

public class RequestContextUtils {

    public static String getCharset() {
        return EBContext.getContext().getCharset();
    }

    public static String getBankParameterValue(String name) {
        return EBContext.getContext().getBankParameter(name);
    }
}
