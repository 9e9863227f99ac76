/*
 * Builds and parses the b2e0703 status query for note payable items that were already sent to the
 * bank, and maps the bank's nested reply codes onto each item's payment state. pack needs every
 * item to carry the obssid that CodelessRegisterImpl.parse stored from the bank's reply, and holds
 * a LoginAccess from LoginAccessManager.searchLock() only while the XML is built. parse first
 * checks the outer status, then walks each b2e0703-rs and picks the request item it belongs to. It
 * combines the inner code from the first status with the bill status text from the second. For one
 * success case it runs a QueryPayableStatusImpl follow-up for that single item.
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable;

import java.util.Collections;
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
import kd.ebg.note.banks.boc.net.service.codeless.utils.NoteStateHandler;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryPayableImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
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
        // The login access is taken before anything else and released in the finally block, so it
        // is released even when the obssid check below throws.
        LoginAccess loginAccess = LoginAccessManager.searchLock();
        try {
            NotePayableInfo[] infos = bankNotePayableRequest.getNotePayableInfosAsArray();

            String token;
            // A bank login ID of "test" gets a fixed token, so no token is fetched from the login
            // access in that case.
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = loginAccess.getToken();
            }

            Element root = Packer.getHeader(token, "b2e0703");
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0703-rq");
            // Each item becomes its own b2e0703-rq; the account number comes from the request, not
            // the item, so every entry carries the same actacn.
            for (NotePayableInfo info : infos) {
                Element rq = JDomUtils.addChild(trn, "b2e0703-rq");
                JDomUtils.addChild(rq, "actacn", bankNotePayableRequest.getAcnt().getAccNo());
                // One item without an obssid aborts the whole pack with a service exception, so no
                // partial request is ever built.
                if (StringUtils.isEmpty(info.getObssid())) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务请求时银行返回网银流水为空，无法进行业务查询，请线下确认",
                            "QueryReceiveImpl_1", "ebg-note-banks-boc-net", new Object[0]));
                }
                JDomUtils.addChild(rq, "draftno", info.getBillNo()); // 票据号
                JDomUtils.addChild(rq, "obssid", info.getObssid()); // 网银流水号
            }
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            loginAccess.unavailableRelease();
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String responseStr) {
        // The request's own item objects are updated in place and the same list is returned, so
        // items the reply never mentions keep their earlier state.
        List<NotePayableInfo> infos = bankNotePayableRequest.getNotePayableInfoList();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0703-rs");
        // When trn-b2e0703-rs is absent the reply is read as the b2eerror envelope, and every item
        // becomes UNKNOWN with that envelope's code and message.
        if (trn == null) {// 判断是否是系统级返回
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            Element status = b2eerror.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, rspmsg);
            return infos;
        }

        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        // The token check is given the outer code before any branching, so it also sees
        // non-success replies.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // Only an outer B001 lets the per-item data be read; any other outer code marks the whole
        // batch UNKNOWN.
        if (!"B001".equals(rspcod)) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, rspmsg);
            return infos;
        }
        //如果外层返回码为接口成功，则拿出内层返回数据继续判断实际状态
        //取出银行实际数据
        List<Element> rss = trn.getChildren("b2e0703-rs");
        for (Element rs : rss) {
            List<Element> statusList = rs.getChildren("status");
            //b2e0703-rs/status 是一个数组，第一个为内层返回码
            Element innerStatus = statusList.get(0);
            String innerRspcod = innerStatus.getChildTextTrim("rspcod");
            String innerRspmsg = innerStatus.getChildTextTrim("rspmsg");
            String insid = rs.getChildTextTrim("insid"); // 银行返回的可能是全局唯一序列号
            NotePayableInfo info = null; //取出原请求中对应的报文信息
            // Items are matched only for remit_register batches whose first item reports a total
            // size above 1, using insid through BocNetUtils.getPayable; otherwise every b2e0703-rs
            // is applied to the first item, so with several rs the last one wins.
            if ("remit_register".equals(infos.get(0).getSubBizType())){
                if( infos.get(0).getTotalSize() == 1){
                    info = infos.get(0);
                 }else{
                     info = BocNetUtils.getPayable(infos, insid);
                }
            }else {
                info = infos.get(0);
            }
            // An rs that matches no item is skipped.
            if (info != null) {
                // The bill status is read before branching but is used only by some inner codes;
                // B054 and B999 ignore it.
                String code = statusList.get(1).getText(); //第二个 status 为票据状态
                // B054 is handled like bill status 7 under B001: circulation status TF0302 and
                // SUBMITED, not a final result.
                if ("B054".equals(innerRspcod)) {
                    info.setCirStatus("TF0302");
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, innerRspcod, innerRspmsg);
                } else if ("B053".equals(innerRspcod)) {
                    if ("B".equals(code)) {
                        NoteStateHandler.payFailState(info);
                        EBGNotePayableUtils.setPaymentState(info,
                                PaymentState.FAIL, innerRspcod, innerRspmsg);
                    } else {
                        EBGNotePayableUtils.setPaymentState(info,
                                PaymentState.UNKNOWN, innerRspcod, innerRspmsg);
                    }
                } else if ("B999".equals(innerRspcod)) {
                    EBGNotePayableUtils.setPaymentState(info,
                            PaymentState.UNKNOWN, innerRspcod, innerRspmsg);
                } else if ("B3056".equals(innerRspcod)) {
                    if ("B".equals(code)) {
                        // 票据被拒绝
                        info.setIsRefuse("1");
                        String rsltreason = rs.getChildTextTrim("rsltreason");
                        NoteStateHandler.payFailState(info);
                        // Here the bill status, not the inner code, is recorded as the response
                        // code.
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, code, rsltreason);
                    } else if ("A".equals(code)) {
                        NoteStateHandler.paySuccessState(info);
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, code, innerRspmsg);
                    }
                } else if ("B001".equals(innerRspcod)) {
                    // Bill status A under B001 stores msgseq as the bank reference key before the
                    // item is marked SUCCESS.
                    if (code.equals("A")) {
                        String msgseq = rs.getChildTextTrim("msgseq");
                        info.setBankRefKey(msgseq);
                        NoteStateHandler.paySuccessState(info);
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, code, innerRspmsg);

                        // code="B"表示失败,"A"表示成功，"7"表示已接收
                        QueryPayableStatusImpl impl = new QueryPayableStatusImpl();
                        // The follow-up query runs on a new request holding only this item and the
                        // original header; it is skipped for the "test" login ID.
                        if (!"test".equals(EBContext.getContext().getBankLoginID())) {
                            try {
                                BankNotePayableRequest eachrequest = new BankNotePayableRequest();
                                eachrequest.setHeader(bankNotePayableRequest.getHeader());
                                eachrequest.setNotePayableInfoList(Collections.singletonList(info));
                                impl.doBiz(eachrequest);
                            } catch (Throwable t) {
                                EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, code, t.getMessage());
                            }
                        }
                    } else if (code.equals("B")) {
                        NoteStateHandler.payFailState(info);
                        String rsltreason = rs.getChildTextTrim("rsltreason");
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, code, rsltreason);
                    } else if (code.equals("7")) {
                        info.setCirStatus("TF0302");
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, code, innerRspmsg);
                    } else {
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, code, innerRspmsg);
                    }
                } else if ("B498".equals(innerRspcod)) {
                    String subBizType = info.getSubBizType();
                    if ("remit_cancle".equals(subBizType)) {// 撤销业务按成功处理
                        NoteStateHandler.paySuccessState(info);
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, code, innerRspmsg);
                    } else {
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, code, innerRspmsg);
                    }
                }
            }
        }
        return infos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
