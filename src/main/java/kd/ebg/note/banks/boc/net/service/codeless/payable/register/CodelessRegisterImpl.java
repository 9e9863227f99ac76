/*
 * Sends a batch of note payable items to the bank as one register request and turns the bank's
 * reply into per-item states. pack first makes sure all items share one draft type, then chooses
 * the message from the first item. AC01 goes to pack4Bank, which builds a b2e0704 message with one
 * drawee for the batch and a limit of 50 items. Every other type goes to pack4Business, which
 * builds a b2e0685 message with a drawee inside each item. parse uses the same draft-type rule to
 * choose the reply element names. It matches reply entries to items by insid and stores the obssid
 * that QueryPayableImpl later needs, leaving successful items SUBMITED for that query to settle.
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable.register;

import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.codeless.errorCode.CodeUtil;
import kd.ebg.note.banks.boc.net.service.codeless.payable.QueryPayableImpl;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class CodelessRegisterImpl extends AbstractNotePayableImpl {

    @Override
    public int getBatchSize() {
        // Fifty matches the item limit that pack4Bank enforces, so a batch of this size never
        // trips that check.
        return 50;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // After registration the item states are settled by QueryPayableImpl, which needs the
        // obssid that parse stores on each item.
        return QueryPayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e0704";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("银承出票", "CodelessRegisterImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    /**
     * Builds the b2e0685 message for non-AC01 batches. The head is written field by field so that
     * trncod can carry b2e0685.
     */
    public String pack4Business(BankNotePayableRequest request, String extra) {
        LoginAccess loginAccess = LoginAccessManager.searchLock();
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        try {

            String token;
            // A "test" bank login ID gets a fixed token instead of one from the login access.
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = loginAccess.getToken();
            }

            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid",
                    RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr",
                    RequestContextUtils.getBankParameterValue("cusopr"));
            //这里是b2e0685内层替代发送, trans内层请求节点换成b2e0685,
            JDomUtils.addChild(head, "trncod", "b2e0685");
            JDomUtils.addChild(head, "token", token);
            Element trans = JDomUtils.addChild(root, "trans");
            //内层节点换成b2e0685
            Element trn = JDomUtils.addChild(trans, "trn-b2e0685-rq");
            // An empty ceitinfo element is always written before the items.
            JDomUtils.addChild(trn, "ceitinfo");
            for (int i = 0; i < infos.size(); i++) {
                Element rq = JDomUtils.addChild(trn, "b2e0685-rq");
                // Unlike pack4Bank, each item carries its own drawee account, so one batch may mix
                // drawer accounts here.
                Element drawee = JDomUtils.addChild(rq, "drawee");
                JDomUtils.addChild(drawee, "actacn", infos.get(i).getDrawerAccNo());
                JDomUtils.addChild(rq, "insid", infos.get(i).getBankDetailSeqId()); // 序列号
                Element toactn = JDomUtils.addChild(rq, "toactn");
                JDomUtils.addChild(toactn, "payeebankcnaps", infos.get(i).getPayeeBankCnaps()); // 行号
                JDomUtils.addChild(toactn, "actacn", infos.get(i).getPayeeAccNo()); // 账号
                JDomUtils.addChild(toactn, "actnam", infos.get(i).getPayeeAccName()); // 名字
                JDomUtils.addChild(toactn, "toorgcode"); // 机构码
                Element acceptor = JDomUtils.addChild(rq, "acceptor");
                JDomUtils.addChild(acceptor, "acpbnk", infos.get(i).getAcceptorBankCnaps()); // 行号
                JDomUtils.addChild(acceptor, "actorgcode");
                JDomUtils.addChild(acceptor, "actnam", infos.get(i).getAcceptorAccName());
                JDomUtils.addChild(acceptor, "actacn", infos.get(i).getAcceptorAccNo());
                // Both dates become eight digits, year then month then day, with no separators.
                JDomUtils.addChild(rq, "bookdate", infos.get(i).getBookingDate()
                        .format(DateTimeFormatter.ofPattern("yyyyMMdd"))); // 票据签发日
                JDomUtils.addChild(rq, "duedate",
                        infos.get(i).getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                // toPlainString avoids exponent notation: an amount of 1E+4 is written as 10000.
                JDomUtils.addChild(rq, "amount", infos.get(i).getAmount().toPlainString()); // 金额
                JDomUtils.addChild(rq, "transferflg", infos.get(i).getTransferFlag()); // 可转让标志
                JDomUtils.addChild(rq, "memo", infos.get(i).getExplanation());
                // checkRegister must run before autoacp and autorec are read, because it
                // overwrites both flags with "0"; moving it lower would send the items' own
                // values.
                checkRegister(infos.get(i));
                JDomUtils.addChild(rq, "autoacp", infos.get(i).getAutoAccept());
                JDomUtils.addChild(rq, "autorec", infos.get(i).getAutoReceive());
                JDomUtils.addChild(rq, "splitable", infos.get(i).getGrdBag());
            }

            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            loginAccess.unavailableRelease();
        }
    }

    /**
     * Builds the b2e0704 message for AC01 batches. It always asks the login access for a token,
     * with no "test" shortcut.
     */
    public String pack4Bank(BankNotePayableRequest request, String extra) {
        LoginAccess loginAccess = LoginAccessManager.searchLock();
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        try {

            String token = loginAccess.getToken();
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0704");
            JDomUtils.addChild(head, "token", token);
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0704-rq");
            JDomUtils.addChild(trn, "ceitinfo");

            // The drawee is written once at transaction level from the first item, so every item
            // is sent under the first item's drawer account.
            Element drawee = JDomUtils.addChild(trn, "drawee");
            JDomUtils.addChild(drawee, "actacn", infos.get(0).getDrawerAccNo());
            // The size check runs after the drawee is added and inside the try block, so the login
            // access is still released. For example, 51 items throw and 50 pass.
            if (infos.size() > 50) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("出票不能超过50笔",
                        "CodelessRegisterImpl_1", "ebg-note-banks-boc-net", new Object[0]));
            }
            for (int i = 0; i < infos.size(); i++) {
                Element rq = JDomUtils.addChild(trn, "b2e0704-rq");
                JDomUtils.addChild(rq, "insid", infos.get(i).getBankDetailSeqId()); // 序列号
                Element toactn = JDomUtils.addChild(rq, "toactn");
                JDomUtils.addChild(toactn, "payeebankcnaps", infos.get(i).getPayeeBankCnaps()); // 行号
                JDomUtils.addChild(toactn, "actacn", infos.get(i).getPayeeAccNo()); // 账号
                JDomUtils.addChild(toactn, "actnam", infos.get(i).getPayeeAccName()); // 名字
                JDomUtils.addChild(toactn, "toorgcode"); // 机构码
                Element acceptor = JDomUtils.addChild(rq, "acceptor");
                JDomUtils.addChild(acceptor, "acpbnk", infos.get(i).getAcceptorBankCnaps()); // 行号
                JDomUtils.addChild(acceptor, "actorgcode");
                JDomUtils.addChild(acceptor, "actnam", infos.get(i).getAcceptorAccName());
                JDomUtils.addChild(rq, "bookdate", infos.get(i).getBookingDate()
                        .format(DateTimeFormatter.ofPattern("yyyyMMdd"))); // 票据签发日
                JDomUtils.addChild(rq, "duedate",
                        infos.get(i).getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                JDomUtils.addChild(rq, "amount", infos.get(i).getAmount().toPlainString()); // 金额
                JDomUtils.addChild(rq, "transferflg", infos.get(i).getTransferFlag()); // 可转让标志
                JDomUtils.addChild(rq, "memo", infos.get(i).getExplanation());
                // The same ordering holds here: the flags are forced to "0" before they are
                // written.
                checkRegister(infos.get(i));
                JDomUtils.addChild(rq, "autoacp", infos.get(i).getAutoAccept());
                JDomUtils.addChild(rq, "autorec", infos.get(i).getAutoReceive());
                JDomUtils.addChild(rq, "splitable", infos.get(i).getGrdBag());
            }

            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            loginAccess.unavailableRelease();
        }
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extra) {
        NotePayableInfo[] infos = bankNotePayableRequest.getNotePayableInfosAsArray();
        checkBillTYPE(infos);
        if (infos[0].getDraftType().equals("AC01")) {// 银票
            return pack4Bank(bankNotePayableRequest, extra);
        } else {// 商票
            return pack4Business(bankNotePayableRequest, extra);
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {

        // The first item's draft type picks the reply element names, mirroring how pack chose the
        // request.
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfos.get(0);
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        String code = "";
        String rsName = "";
        String trnName = "";
        if (info.getDraftType().equals("AC01")) {// 银票
            rsName = "b2e0704-rs";
            trnName = "trn-b2e0704-rs";
            code = "b2e0704";
        } else {// 商票
            rsName = "b2e0685-rs";
            trnName = "trn-b2e0685-rs";
            code = "b2e0685";
        }
        Element trn = trans.getChild(trnName);
        // A missing transaction reply is read as the b2eerror envelope, and every item becomes
        // UNKNOWN.
        if (trn == null) {// 判断是否是系统级返回
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            Element status = b2eerror.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rspcod,
                    rspmsg);
            return notePayableInfos;
        }

        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        // The token check sees the outer code before the outcome branches.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        // An outer code that CodeUtil.validateOuterCode accepts for this transaction fails the
        // whole batch; the check runs before the B001/B054 test.
        if (CodeUtil.validateOuterCode(code, rspcod)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, rspcod, rspmsg);
        } else if (!"B001".equals(rspcod) && !"B054".equals(rspcod)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rspcod,
                    rspmsg);
        } else {
            // 取出银行实际数据
            List<Element> list = trn.getChildren(rsName);// 普通子节点返回多个所以使用循环取出
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Element rs = list.get(i);
                String insid = rs.getChildTextTrim("insid");
                Element innerStatus = rs.getChild("status");
                String innerRspcod = innerStatus.getChildTextTrim("rspcod");
                String innerRspmsg = innerStatus.getChildTextTrim("rspmsg");
                String obssid = rs.getChildText("obssid");
                // Each reply entry is checked against every item. An insid equal to the item's
                // bank detail sequence id matches, and the literal 12345678910 matches every item.
                for (NotePayableInfo notePayableInfo : notePayableInfos) {
                    // 如果全局唯一序列号相等
                    if (insid.equals(notePayableInfo.getBankDetailSeqId())
                            || insid.equals("12345678910")) {
                        // The obssid is stored even on failure paths and may be null;
                        // QueryPayableImpl.pack later refuses items whose obssid is empty.
                        notePayableInfo.setObssid(obssid);
                        notePayableInfo.setRspserialno("");
                        // B001 and B266 only mark SUBMITED; the final outcome comes from the
                        // default query class.
                        if ("B001".equals(innerRspcod) || "B266".equals(innerRspcod)) {// 如果是成功
                            EBGNotePayableUtils.setPaymentState(notePayableInfo,
                                    PaymentState.SUBMITED, innerRspcod, innerRspmsg);
                        } else { // 失败
                            // B5002 or B5012 without an obssid is a definite failure. The continue
                            // moves to the next item so the inner-code check below does not
                            // override it.
                            if (StringUtils.isEmpty(obssid) && ("B5002".equals(innerRspcod)
                                    || "B5012".equals(innerRspcod))) {// 无网银流水时按失败处理
                                EBGNotePayableUtils.setPaymentState(notePayableInfo,
                                        PaymentState.FAIL, innerRspcod, innerRspmsg);
                                continue;
                            }
                            // Other inner codes fail only when CodeUtil.validateInnerCode accepts
                            // them for this transaction; otherwise the outcome stays UNKNOWN.
                            if (CodeUtil.validateInnerCode(code, innerRspcod)) {
                                EBGNotePayableUtils.setPaymentState(notePayableInfo,
                                        PaymentState.FAIL, innerRspcod, innerRspmsg);
                            } else {
                                EBGNotePayableUtils.setPaymentState(notePayableInfo,
                                        PaymentState.UNKNOWN, innerRspcod, innerRspmsg);
                            }
                        }
                    }
                }
            }
        }
        return notePayableInfos;
    }

    /**
     * Both flags are forced to "0" whatever the caller set, and the packers write these values
     * into the request.
     */
    private void checkRegister(NotePayableInfo notePayableInfo) {
        notePayableInfo.setAutoReceive("0");// 自动收票
        notePayableInfo.setAutoAccept("0");// 自动承兑
    }

    /**
     * Every item's draft type must equal the first item's; one AC01 item in an otherwise different
     * batch makes the whole pack throw before any XML is built.
     */
    private void checkBillTYPE(NotePayableInfo[] infos) {

        String billType = infos[0].getDraftType();
        Arrays.stream(infos).forEach(info -> {
            if (!billType.equals(info.getDraftType()))
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据类型不一致。",
                        "CodelessRegisterImpl_4", "ebg-note-banks-boc-net", new Object[0]));
        });

    }

}
