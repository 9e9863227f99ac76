/*
 * Plays the host's part for the plug-in, and no more: sets the bank login and its parameters, builds
 * one request of two items of the draft type given as argument (AC01 when none), runs
 * CodelessRegisterImpl, then the query class that its defaultQueryClass() names, and prints every
 * item after each step. The bank is at the system properties bank.host and bank.port, by default
 * this machine's loopback and the bank stand-in's port 8765.
 */
package example;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.note.banks.boc.net.service.codeless.payable.register.CodelessRegisterImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class HostExample {

    private static final String ACCOUNT = "6001000100010001";

    public static void main(String[] args) throws Exception {
        setContext("example", System.getProperty("bank.host", InetAddress.getLoopbackAddress().getHostAddress()),
                System.getProperty("bank.port", "8765"));
        String draftType = args.length > 0 ? args[0] : "AC01";
        String batch = String.valueOf(System.currentTimeMillis());
        BankNotePayableRequest request = request(item(draftType, batch + "-1"), item(draftType, batch + "-2"));

        AbstractNotePayableImpl register = new CodelessRegisterImpl();
        print("register", register.doBiz(request));
        print("query", register.defaultQueryClass().newInstance().doBiz(request));
    }

    /** The request context of a bank login whose bank is at host and port. */
    public static void setContext(String bankLoginID, String host, String port) {
        EBContext context = EBContext.getContext();
        context.setBankLoginID(bankLoginID);
        context.setCharset("UTF-8");
        context.setBankParameter("termid", "E127000000001");
        context.setBankParameter("custid", "300001");
        context.setBankParameter("cusopr", "operator1");
        context.setBankParameter("oprpwd", "secret");
        context.setBankParameter("host", host);
        context.setBankParameter("port", port);
    }

    /** One request on ACCOUNT; each item learns the batch's total size. */
    public static BankNotePayableRequest request(NotePayableInfo... items) {
        BankNotePayableRequest request = new BankNotePayableRequest();
        request.setHeader(new BankNotePayableRequest.Header(new BankNotePayableRequest.Acnt(ACCOUNT)));
        request.setNotePayableInfoList(new ArrayList<>(Arrays.asList(items)));
        for (NotePayableInfo info : items) {
            info.setTotalSize(items.length);
        }
        return request;
    }

    public static NotePayableInfo item(String draftType, String bankDetailSeqId) {
        NotePayableInfo info = new NotePayableInfo();
        info.setDraftType(draftType);
        info.setBankDetailSeqId(bankDetailSeqId);
        // The query matches reply entries to items by insid only in a remit_register batch of several.
        info.setSubBizType("remit_register");
        info.setDrawerAccNo(ACCOUNT);
        info.setPayeeBankCnaps("104100000004");
        info.setPayeeAccNo("6002000200020002");
        info.setPayeeAccName("Payee Co.");
        info.setAcceptorBankCnaps("104100000004");
        info.setAcceptorAccName("Acceptor Co.");
        info.setAcceptorAccNo(ACCOUNT);
        info.setBookingDate(LocalDate.now());
        info.setDueDate(LocalDate.now().plusMonths(6));
        info.setAmount(new BigDecimal("10000.00"));
        info.setTransferFlag("EM00");
        info.setExplanation("goods payment");
        info.setGrdBag("0");
        return info;
    }

    private static void print(String step, List<NotePayableInfo> infos) {
        for (NotePayableInfo info : infos) {
            System.out.printf("%s %s: state=%s code=%s message=%s obssid=%s bankRefKey=%s billNo=%s cirStatus=%s%n",
                    step, info.getBankDetailSeqId(), info.getPaymentState(), info.getResponseCode(),
                    info.getResponseMessage(), info.getObssid(), info.getBankRefKey(), info.getBillNo(),
                    info.getCirStatus());
        }
    }
}
