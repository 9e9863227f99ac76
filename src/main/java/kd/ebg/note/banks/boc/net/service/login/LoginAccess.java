/*
 * The bank session of one bank login: the token that each message carries in its head. getToken
 * signs on with a b2e0001 message when there is no token yet. checkTokenValid drops the token when a
 * reply says it is invalid or expired, so that the next getToken signs on again.
 */
package kd.ebg.note.banks.boc.net.service.login;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;

import org.jdom2.Element;

public class LoginAccess {

    // The bank's code for a token that is invalid or expired.
    public static final String INVALID_TOKEN = "B016";

    private String token;

    public synchronized String getToken() {
        if (token == null) {
            token = signOn();
        }
        return token;
    }

    public synchronized void checkTokenValid(String rspcod) {
        if (INVALID_TOKEN.equals(rspcod)) {
            token = null;
        }
    }

    /**
     * The session is shared, not held: searchLock takes nothing, so there is nothing to give back,
     * and a caller that never releases does no harm.
     */
    public void unavailableRelease() {
    }

    private String signOn() {
        String charset = RequestContextUtils.getCharset();
        // The sign-on message itself carries an empty token.
        Element root = Packer.getHeader("", "b2e0001");
        Element trn = JDomUtils.addChild(JDomUtils.addChild(root, "trans"), "trn-b2e0001-rq");
        Element rq = JDomUtils.addChild(trn, "b2e0001-rq");
        JDomUtils.addChild(rq, "custdt", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        JDomUtils.addChild(rq, "oprpwd", RequestContextUtils.getBankParameterValue("oprpwd"));
        ConnectionFactory factory = new ConnectionFactory();
        factory.setUri("/B2EC/E2BServlet");
        Element reply = JDomUtils.string2Root(factory.send(JDomUtils.root2String(root, charset)), charset);
        // The first transaction reply is trn-b2e0001-rs, or trn-b2eerror-rs when the bank could not
        // read the message; only B001 brings a token.
        Element status = reply.getChild("trans").getChildren().get(0).getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        if (!"B001".equals(rspcod)) {
            throw EBExceiptionUtil.serviceException(rspcod + " " + status.getChildTextTrim("rspmsg"));
        }
        return reply.getChild("head").getChildTextTrim("token");
    }
}
