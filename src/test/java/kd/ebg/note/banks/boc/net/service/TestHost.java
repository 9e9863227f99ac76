/*
 * Plays the host in the tests, through the example's host steps: one bank stand-in on a free port
 * for the whole run, and the request context of a bank login pointed at it.
 */
package kd.ebg.note.banks.boc.net.service;

import java.io.IOException;

import bank.BankStandIn;
import com.sun.net.httpserver.HttpServer;
import example.HostExample;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TestHost {

    private static HttpServer bank;

    public static void useBank(String bankLoginID) throws IOException {
        if (bank == null) {
            bank = BankStandIn.start(0);
        }
        useBank(bankLoginID, bank);
    }

    public static void useBank(String bankLoginID, HttpServer server) {
        HostExample.setContext(bankLoginID, server.getAddress().getHostString(),
                String.valueOf(server.getAddress().getPort()));
    }

    /** The transaction element of a packed message. */
    public static Element trn(String message, String trncod) {
        return JDomUtils.string2Root(message, "UTF-8").getChild("trans").getChild("trn-" + trncod + "-rq");
    }

    /** A bank reply whose trans holds the given text; status gives one status element. */
    public static String reply(String trans) {
        return "<bocb2e><head/><trans>" + trans + "</trans></bocb2e>";
    }

    public static String status(String rspcod) {
        return "<status><rspcod>" + rspcod + "</rspcod><rspmsg>msg " + rspcod + "</rspmsg></status>";
    }
}
