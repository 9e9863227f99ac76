/*
 * The bank session as the register uses it: one sign-on for several messages, and a new sign-on
 * after the bank reports the token invalid (here: a restarted bank that forgot its tokens).
 */
package kd.ebg.note.banks.boc.net.service.login;

import static example.HostExample.item;
import static example.HostExample.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import bank.BankStandIn;
import com.sun.net.httpserver.HttpServer;
import kd.ebg.note.banks.boc.net.service.TestHost;
import kd.ebg.note.banks.boc.net.service.codeless.payable.register.CodelessRegisterImpl;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.Test;

public class LoginAccessTest {

    private final CodelessRegisterImpl register = new CodelessRegisterImpl();

    @Test
    public void signsOnOnceAndAgainAfterInvalidToken() throws Exception {
        // No other test uses this login ID, so the session here starts without a token.
        TestHost.useBank("session");
        // getToken signs on because the session has no token yet; the token is kept to compare
        // after the two sends.
        String token = LoginAccessManager.searchLock().getToken();
        NotePayableInfo info = item("AC01", "1");
        // The same item is sent twice, and both sends reuse the session's token instead of signing
        // on again.
        register.doBiz(request(info));
        register.doBiz(request(info));
        assertEquals(token, LoginAccessManager.searchLock().getToken());

        HttpServer restarted = BankStandIn.start(0);
        try {
            TestHost.useBank("session", restarted);
            // The first send carries the old token; the test expects UNKNOWN with B016 as the
            // response code, which leaves the session without a token.
            register.doBiz(request(info));
            assertEquals(PaymentState.UNKNOWN, info.getPaymentState());
            assertEquals(LoginAccess.INVALID_TOKEN, info.getResponseCode());
            register.doBiz(request(info));
            assertEquals(PaymentState.SUBMITED, info.getPaymentState());
            assertNotEquals(token, LoginAccessManager.searchLock().getToken());
        } finally {
            restarted.stop(0);
        }
    }
}
