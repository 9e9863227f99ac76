/*
 * Builds the parts of a B2E message that do not depend on the transaction: a new transaction id for
 * each message, and the root with its head (termid, trnid, custid, cusopr, trncod, token, in that
 * order) taken from the bank parameters.
 */
package kd.ebg.note.banks.boc.net.service;

import java.util.concurrent.atomic.AtomicLong;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer {

    // Seeded with the start time so that ids stay new across restarts.
    private static final AtomicLong TRNID = new AtomicLong(System.currentTimeMillis());

    public static String getTrnid() {
        return String.valueOf(TRNID.incrementAndGet());
    }

    public static Element getHeader(String token, String trncod) {
        Element root = BocNetUtils.createRoot();
        Element head = JDomUtils.addChild(root, "head");
        JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
        JDomUtils.addChild(head, "trnid", getTrnid());
        JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
        JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
        JDomUtils.addChild(head, "trncod", trncod);
        JDomUtils.addChild(head, "token", token);
        return root;
    }
}
