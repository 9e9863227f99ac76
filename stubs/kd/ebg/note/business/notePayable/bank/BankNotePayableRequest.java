/*
 * Stand-in for the host platform's request to a note payable plug-in: a header carrying the account,
 * and the items.
 */
package kd.ebg.note.business.notePayable.bank;

import java.util.List;

import kd.ebg.note.common.model.NotePayableInfo;

public class BankNotePayableRequest {

    private Header header;
    private List<NotePayableInfo> notePayableInfoList;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public Acnt getAcnt() {
        return header.acnt;
    }

    public List<NotePayableInfo> getNotePayableInfoList() {
        return notePayableInfoList;
    }

    public void setNotePayableInfoList(List<NotePayableInfo> notePayableInfoList) {
        this.notePayableInfoList = notePayableInfoList;
    }

    public NotePayableInfo[] getNotePayableInfosAsArray() {
        return notePayableInfoList.toArray(new NotePayableInfo[0]);
    }

    public static class Header {
        private final Acnt acnt;

        public Header(Acnt acnt) {
            this.acnt = acnt;
        }
    }

    public static class Acnt {
        private final String accNo;

        public Acnt(String accNo) {
            this.accNo = accNo;
        }

        public String getAccNo() {
            return accNo;
        }
    }
}
