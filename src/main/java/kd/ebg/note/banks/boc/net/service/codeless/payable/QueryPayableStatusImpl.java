/*
 * The follow-up query that QueryPayableImpl.parse runs for one item that the bank reports issued
 * (b2e0703 inner B001 with bill status A). pack asks b2e0705 for that item by its obssid and the
 * msgseq that parse has just stored as the bank reference key. parse stores the draft number and the
 * circulation status that the bank reports; any other code throws, and QueryPayableImpl then marks
 * the item UNKNOWN.
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable;

import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryPayableStatusImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e0705";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extra) {
        LoginAccess loginAccess = LoginAccessManager.searchLock();
        try {
            // The request holds the one item that QueryPayableImpl found issued.
            NotePayableInfo info = bankNotePayableRequest.getNotePayableInfoList().get(0);
            // The same "test" rule as QueryPayableImpl: a fixed token, none from the login access.
            String token = "test".equals(EBContext.getContext().getBankLoginID()) ? "testToken" : loginAccess.getToken();
            Element root = Packer.getHeader(token, "b2e0705");
            Element trn = JDomUtils.addChild(JDomUtils.addChild(root, "trans"), "trn-b2e0705-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0705-rq");
            JDomUtils.addChild(rq, "actacn", bankNotePayableRequest.getAcnt().getAccNo());
            JDomUtils.addChild(rq, "obssid", info.getObssid()); // 网银流水号
            JDomUtils.addChild(rq, "msgseq", info.getBankRefKey());
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            loginAccess.unavailableRelease();
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String responseStr) {
        List<NotePayableInfo> infos = bankNotePayableRequest.getNotePayableInfoList();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        // trn-b2e0705-rs, or trn-b2eerror-rs on a system-level reply.
        Element trn = root.getChild("trans").getChildren().get(0);
        LoginAccessManager.searchLock().checkTokenValid(trn.getChild("status").getChildTextTrim("rspcod"));
        // Both the outer and the inner status must be B001 before the draft is read.
        requireSuccess(trn.getChild("status"));
        Element rs = trn.getChild("b2e0705-rs");
        requireSuccess(rs.getChild("status"));
        infos.get(0).setBillNo(rs.getChildTextTrim("draftno")); // 票据号
        infos.get(0).setCirStatus(rs.getChildTextTrim("cirstatus"));
        return infos;
    }

    private static void requireSuccess(Element status) {
        String rspcod = status.getChildTextTrim("rspcod");
        if (!"B001".equals(rspcod)) {
            throw EBExceiptionUtil.serviceException(rspcod + " " + status.getChildTextTrim("rspmsg"));
        }
    }

    @Override
    public int getBatchSize() {
        return 1;
    }
}
