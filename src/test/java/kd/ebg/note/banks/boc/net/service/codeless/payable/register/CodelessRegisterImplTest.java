/*
 * Issuing drafts through CodelessRegisterImpl: the b2e0704 and b2e0685 messages it packs, the items
 * it sends to the bank stand-in, the batches it refuses, and how it reads the bank's replies.
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable.register;

import static example.HostExample.item;
import static example.HostExample.request;
import static kd.ebg.note.banks.boc.net.service.TestHost.reply;
import static kd.ebg.note.banks.boc.net.service.TestHost.status;
import static kd.ebg.note.banks.boc.net.service.TestHost.trn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.note.banks.boc.net.service.TestHost;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;
import org.junit.Before;
import org.junit.Test;

public class CodelessRegisterImplTest {

    private final CodelessRegisterImpl register = new CodelessRegisterImpl();

    /**
     * The context is set again before each test, because pack and doBiz read the login ID and the
     * bank parameters from EBContext.
     */
    @Before
    public void useBank() throws Exception {
        TestHost.useBank("register");
    }

    @Test
    public void issuesBankAcceptanceDrafts() {
        NotePayableInfo first = item("AC01", "1");
        NotePayableInfo second = item("AC01", "2");
        // A different drawer account on the second item shows that b2e0704 carries one drawee
        // only, taken from the first item.
        second.setDrawerAccNo("other");
        // Although the first item asks for auto-accept and auto-receive with "1", the asserts
        // below expect "0" for both in the packed message.
        first.setAutoAccept("1");
        first.setAutoReceive("1");
        // 1E+4 checks that the amount is written in plain notation: the message must read 10000,
        // not 1E+4.
        first.setAmount(new BigDecimal("1E+4"));
        BankNotePayableRequest request = request(first, second);

        // pack is called with no extra argument; trn picks the trn-b2e0704-rq element out of the
        // packed text.
        Element trn = trn(register.pack(request, null), "b2e0704");
        assertEquals(1, trn.getChildren("drawee").size());
        assertEquals(first.getDrawerAccNo(), trn.getChild("drawee").getChildText("actacn"));
        Element rq = trn.getChild("b2e0704-rq");
        assertEquals("0", rq.getChildText("autoacp"));
        assertEquals("0", rq.getChildText("autorec"));
        assertEquals("10000", rq.getChildText("amount"));

        for (NotePayableInfo info : register.doBiz(request)) {
            assertEquals(PaymentState.SUBMITED, info.getPaymentState());
            assertNotNull(info.getObssid());
        }
    }

    @Test
    public void refusesOversizedAndMixedBatches() {
        List<NotePayableInfo> items = new ArrayList<>();
        // Fifty-one items with ids 0 to 50, one over the limit.
        for (int i = 0; i < 51; i++) {
            items.add(item("AC01", String.valueOf(i)));
        }
        BankNotePayableRequest request = request(items.toArray(new NotePayableInfo[0]));
        // The limit is checked in pack, before anything is sent; the expected text is exactly the
        // message thrown.
        assertEquals("出票不能超过50笔", assertThrows(RuntimeException.class, () -> register.pack(request, null)).getMessage());
        // Removing one item leaves exactly 50, which packs into 50 b2e0704-rq entries.
        items.remove(50);
        assertEquals(50, trn(register.pack(request(items.toArray(new NotePayableInfo[0])), null), "b2e0704")
                .getChildren("b2e0704-rq").size());

        // An AC02 item followed by an AC01 item: every item must have the same draft type, so pack
        // throws.
        BankNotePayableRequest mixed = request(item("AC02", "1"), item("AC01", "2"));
        assertEquals("票据类型不一致。", assertThrows(RuntimeException.class, () -> register.pack(mixed, null)).getMessage());
    }

    @Test
    public void issuesCommercialDrafts() {
        // Unlike b2e0704, b2e0685 has one rq per item, each with its own drawee and acceptor, so
        // the other drawer account shows up in the second rq.
        NotePayableInfo second = item("AC02", "2");
        second.setDrawerAccNo("other");
        BankNotePayableRequest request = request(item("AC02", "1"), second);

        List<Element> rqs = trn(register.pack(request, null), "b2e0685").getChildren("b2e0685-rq");
        for (int i = 0; i < 2; i++) {
            NotePayableInfo info = request.getNotePayableInfoList().get(i);
            assertEquals(info.getDrawerAccNo(), rqs.get(i).getChild("drawee").getChildText("actacn"));
            assertEquals(info.getAcceptorAccNo(), rqs.get(i).getChild("acceptor").getChildText("actacn"));
        }

        for (NotePayableInfo info : register.doBiz(request)) {
            assertEquals(PaymentState.SUBMITED, info.getPaymentState());
            assertNotNull(info.getObssid());
        }
    }

    @Test
    public void readsRegisterReplies() {
        // Three items, so that each form of reply lands on its own item; every parse below runs on
        // written text and reaches no bank.
        BankNotePayableRequest request = request(item("AC01", "1"), item("AC01", "2"), item("AC01", "3"));
        List<NotePayableInfo> infos = request.getNotePayableInfoList();

        // An error reply with B002 leaves every item UNKNOWN rather than FAIL.
        register.parse(request, reply("<trn-b2eerror-rs>" + status("B002") + "</trn-b2eerror-rs>"));
        assertStates(infos, PaymentState.UNKNOWN, PaymentState.UNKNOWN, PaymentState.UNKNOWN);

        // B010 is an outer code that CodeUtil lists for b2e0704.
        register.parse(request, reply("<trn-b2e0704-rs>" + status("B010") + "</trn-b2e0704-rs>"));
        assertStates(infos, PaymentState.FAIL, PaymentState.FAIL, PaymentState.FAIL);

        // B5002 fails only without an obssid; B5003 is an inner code that CodeUtil lists.
        register.parse(request, reply("<trn-b2e0704-rs>" + status("B001")
                + "<b2e0704-rs><insid>1</insid>" + status("B5002") + "</b2e0704-rs>"
                + "<b2e0704-rs><insid>2</insid>" + status("B5002") + "<obssid>OBS2</obssid></b2e0704-rs>"
                + "<b2e0704-rs><insid>3</insid>" + status("B5003") + "</b2e0704-rs></trn-b2e0704-rs>"));
        // Each parse overwrites the states set by the one before, so the earlier FAIL does not
        // carry over into item 2's UNKNOWN.
        assertStates(infos, PaymentState.FAIL, PaymentState.UNKNOWN, PaymentState.FAIL);
        // The inner code is kept as the item's response code.
        assertEquals("B5003", infos.get(2).getResponseCode());
    }

    /**
     * Only as many items as there are states are checked, in list order.
     */
    private static void assertStates(List<NotePayableInfo> infos, PaymentState... states) {
        for (int i = 0; i < states.length; i++) {
            assertEquals(states[i], infos.get(i).getPaymentState());
        }
    }
}
