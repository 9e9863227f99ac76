/*
 * Settling issued drafts through QueryPayableImpl: against the bank stand-in with its follow-up, and
 * on written b2e0703 replies for each bank code it maps.
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable;

import static example.HostExample.item;
import static example.HostExample.request;
import static kd.ebg.note.banks.boc.net.service.TestHost.reply;
import static kd.ebg.note.banks.boc.net.service.TestHost.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import java.util.List;

import kd.ebg.note.banks.boc.net.service.TestHost;
import kd.ebg.note.banks.boc.net.service.codeless.payable.register.CodelessRegisterImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.Test;

/**
 * Each test first sets the request context through TestHost.useBank, because the session and the
 * "test" token rule both go by the context's bank login ID.
 */
public class QueryPayableImplTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so each test gets its own
     * QueryPayableImpl.
     */
    private final QueryPayableImpl query = new QueryPayableImpl();

    @Test
    public void settlesIssuedDrafts() throws Exception {
        TestHost.useBank("query");
        BankNotePayableRequest request = request(item("AC01", "1"), item("AC01", "2"));
        new CodelessRegisterImpl().doBiz(request);

        List<NotePayableInfo> infos = query.doBiz(request);
        for (NotePayableInfo info : infos) {
            assertEquals(PaymentState.SUCCESS, info.getPaymentState());
            assertNotNull(info.getBankRefKey());
            assertNotNull(info.getBillNo());
            assertEquals("TF0301", info.getCirStatus());
        }
        // Several remit_register items are matched by insid, so each keeps its own draft.
        assertNotEquals(infos.get(0).getBillNo(), infos.get(1).getBillNo());
    }

    @Test
    public void mapsBankCodesOntoItems() throws Exception {
        // The "test" login needs no token and runs no follow-up.
        TestHost.useBank("test");
        // A fresh item from item() has no obssid, so pack throws before building any message; the
        // expected text is exactly the message thrown.
        NotePayableInfo noObssid = item("AC01", "1");
        assertEquals("业务请求时银行返回网银流水为空，无法进行业务查询，请线下确认",
                assertThrows(RuntimeException.class, () -> query.pack(request(noObssid), null)).getMessage());

        // inner code, bill status, expected state and circulation status, for items 0 to 6
        String[][] cases = {{"B054", "", "SUBMITED", "TF0302"}, {"B001", "A", "SUCCESS", "TF0301"},
                {"B001", "B", "FAIL", ""}, {"B053", "B", "FAIL", ""}, {"B3056", "B", "FAIL", ""},
                {"B001", "7", "SUBMITED", "TF0302"}, {"B498", "", "SUCCESS", "TF0301"}};
        // Item i gets the id i, which is also the insid of reply entry i, so each entry lands on
        // its own item.
        NotePayableInfo[] items = new NotePayableInfo[cases.length];
        // The outer B001 comes first, then one b2e0703-rs per case with its inner code, insid,
        // bill status, msgseq MSGi and rsltreason.
        StringBuilder rss = new StringBuilder(status("B001"));
        for (int i = 0; i < cases.length; i++) {
            items[i] = item("AC01", String.valueOf(i));
            // Starting every item at TF0302 shows which cases clear it: a FAIL case must end
            // empty, and a SUBMITED case keeps TF0302.
            items[i].setCirStatus("TF0302");
            rss.append("<b2e0703-rs>").append(status(cases[i][0])).append("<insid>").append(i)
                    .append("</insid><status>").append(cases[i][1]).append("</status><msgseq>MSG").append(i)
                    .append("</msgseq><rsltreason>refused</rsltreason></b2e0703-rs>");
        }
        // With remit_cancle on item 6, the test expects B498 to count as SUCCESS; the other items
        // keep remit_register from item().
        items[6].setSubBizType("remit_cancle");
        BankNotePayableRequest request = request(items);

        // parse runs on a written reply, so no message reaches the bank, yet item 1 (B001, A)
        // still ends SUCCESS with TF0301.
        query.parse(request, reply("<trn-b2e0703-rs>" + rss + "</trn-b2e0703-rs>"));
        for (int i = 0; i < cases.length; i++) {
            // The inner code is the assertion message, so a failure names the case that broke.
            assertEquals(cases[i][0], PaymentState.valueOf(cases[i][2]), items[i].getPaymentState());
            assertEquals(cases[i][0], cases[i][3], items[i].getCirStatus());
        }
        // The msgseq of the issued item is stored as its bank reference key, which is what b2e0705
        // sends later.
        assertEquals("MSG1", items[1].getBankRefKey());
        // B3056 marks the item as refused, and rsltreason becomes its response message.
        assertEquals("1", items[4].getIsRefuse());
        assertEquals("refused", items[4].getResponseMessage());

        // A reply with a non-B001 outer status and no entries sets every item to UNKNOWN,
        // including those settled by the parse before.
        query.parse(request, reply("<trn-b2e0703-rs>" + status("B999") + "</trn-b2e0703-rs>"));
        for (NotePayableInfo info : items) {
            assertEquals(PaymentState.UNKNOWN, info.getPaymentState());
        }
    }
}
