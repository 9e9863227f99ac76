/*
 * Stand-in for the host platform's request context: the bank login, charset and bank parameters
 * (termid, custid, cusopr, oprpwd, host, port) of the request that the current thread serves. The
 * host sets them before it runs a plug-in.
 */
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

public class EBContext {

    private static final ThreadLocal<EBContext> CURRENT = ThreadLocal.withInitial(EBContext::new);

    private String bankLoginID;
    private String charset;
    private final Map<String, String> bankParameters = new HashMap<>();

    public static EBContext getContext() {
        return CURRENT.get();
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getBankParameter(String name) {
        return bankParameters.get(name);
    }

    public void setBankParameter(String name, String value) {
        bankParameters.put(name, value);
    }
}
