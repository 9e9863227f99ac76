/*
 * Stand-in for the bank's B2E interface, not the bank: an HTTP server on loopback that answers the
 * XML messages POSTed to /B2EC/E2BServlet. It computes each reply from the request and keeps, in
 * memory only, the tokens it issued and the drafts it registered, so a restart forgets both.
 * Codes: B001 success, B002 unreadable message or unknown trncod, B011 sign-on refused, B016 invalid
 * token, B010 more than 50 items, B5003 empty payee account, B5004 amount not above zero, B999 no
 * such obssid. Run with the port as argument.
 */
package bank;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jdom2.Element;

public class BankStandIn {

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    // Kept drafts by obssid: insid, draft number, msgseq.
    private final Map<String, String[]> drafts = new ConcurrentHashMap<>();
    private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());

    public static void main(String[] args) throws IOException {
        System.out.println("Bank stand-in listening on " + start(Integer.parseInt(args[0])).getAddress());
    }

    /** Starts a stand-in with no tokens and no drafts; port 0 takes a free port. */
    public static HttpServer start(int port) throws IOException {
        BankStandIn bank = new BankStandIn();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/B2EC/E2BServlet", bank::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String charset = contentType.contains("charset=") ? contentType.replaceAll(".*charset=", "") : "UTF-8";
        String request = new Scanner(exchange.getRequestBody(), charset).useDelimiter("\\A").next();
        byte[] body = JDomUtils.root2String(reply(request, charset), charset).getBytes(charset);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=" + charset);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Element reply(String request, String charset) {
        Element root = new Element("bocb2e");
        root.setAttribute("version", "100");
        root.setAttribute("security", "true");
        root.setAttribute("lang", "chs");
        Element head = JDomUtils.addChild(root, "head");
        Element trans = JDomUtils.addChild(root, "trans");
        Element rq;
        try {
            rq = JDomUtils.string2Root(request, charset);
        } catch (IllegalArgumentException e) {
            status(JDomUtils.addChild(trans, "trn-b2eerror-rs"), "B002", "unreadable message");
            return root;
        }
        Element rqHead = rq.getChild("head");
        String trncod = rqHead.getChildTextTrim("trncod");
        JDomUtils.addChild(head, "trncod", trncod);
        JDomUtils.addChild(head, "trnid", rqHead.getChildTextTrim("trnid"));
        Element trnRq = rq.getChild("trans").getChild("trn-" + trncod + "-rq");
        if (trnRq == null || !trncod.matches("b2e0001|b2e0704|b2e0685|b2e0703|b2e0705")) {
            status(JDomUtils.addChild(trans, "trn-b2eerror-rs"), "B002", "unknown trncod " + trncod);
            return root;
        }
        Element trn = JDomUtils.addChild(trans, "trn-" + trncod + "-rs");
        if ("b2e0001".equals(trncod)) {
            signOn(rqHead, trnRq.getChild("b2e0001-rq"), head, trn);
        } else if (!tokens.contains(String.valueOf(rqHead.getChildTextTrim("token")))) {
            status(trn, "B016", "invalid or expired token");
        } else if (trnRq.getChildren(trncod + "-rq").size() > 50) {
            status(trn, "B010", "more than 50 items");
        } else {
            status(trn, "B001", "ok");
            for (Element itemRq : trnRq.getChildren(trncod + "-rq")) {
                Element rs = JDomUtils.addChild(trn, trncod + "-rs");
                if ("b2e0703".equals(trncod)) {
                    query(itemRq, rs);
                } else if ("b2e0705".equals(trncod)) {
                    queryDraft(itemRq, rs);
                } else {
                    register(itemRq, rs);
                }
            }
        }
        return root;
    }

    private void signOn(Element rqHead, Element rq, Element head, Element trn) {
        if (StringUtils.isEmpty(rqHead.getChildTextTrim("custid")) || StringUtils.isEmpty(rqHead.getChildTextTrim("cusopr"))
                || StringUtils.isEmpty(rq.getChildTextTrim("oprpwd"))) {
            status(trn, "B011", "customer, operator and password are required");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JDomUtils.addChild(head, "token", token);
        status(trn, "B001", "ok");
    }

    // b2e0704-rq and b2e0685-rq: the item is refused or kept as a new draft.
    private void register(Element rq, Element rs) {
        String insid = rq.getChildTextTrim("insid");
        JDomUtils.addChild(rs, "insid", insid);
        String amount = rq.getChildTextTrim("amount");
        if (StringUtils.isEmpty(rq.getChild("toactn").getChildTextTrim("actacn"))) {
            status(rs, "B5003", "payee account is empty");
        } else if (StringUtils.isEmpty(amount) || new BigDecimal(amount).signum() <= 0) {
            status(rs, "B5004", "amount must be above zero");
        } else {
            String obssid = "OBS" + sequence.incrementAndGet();
            drafts.put(obssid, new String[] {insid, "DRAFT" + sequence.incrementAndGet(), "MSG" + sequence.incrementAndGet()});
            status(rs, "B001", "accepted");
            JDomUtils.addChild(rs, "obssid", obssid);
        }
    }

    // b2e0703-rq: the first status is the code, the second the bill status (A: issued).
    private void query(Element rq, Element rs) {
        String[] draft = drafts.get(rq.getChildTextTrim("obssid"));
        if (draft == null) {
            status(rs, "B999", "no such obssid");
            JDomUtils.addChild(rs, "status");
            return;
        }
        status(rs, "B001", "ok");
        JDomUtils.addChild(rs, "insid", draft[0]);
        JDomUtils.addChild(rs, "status", "A");
        JDomUtils.addChild(rs, "msgseq", draft[2]);
    }

    // b2e0705-rq: the kept draft's number and circulation status.
    private void queryDraft(Element rq, Element rs) {
        String[] draft = drafts.get(rq.getChildTextTrim("obssid"));
        if (draft == null) {
            status(rs, "B999", "no such obssid");
            return;
        }
        status(rs, "B001", "ok");
        JDomUtils.addChild(rs, "draftno", draft[1]);
        JDomUtils.addChild(rs, "cirstatus", "TF0301");
    }

    private static void status(Element parent, String rspcod, String rspmsg) {
        Element status = JDomUtils.addChild(parent, "status");
        JDomUtils.addChild(status, "rspcod", rspcod);
        JDomUtils.addChild(status, "rspmsg", rspmsg);
    }
}
