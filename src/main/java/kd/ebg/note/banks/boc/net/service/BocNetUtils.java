/*
 * Helpers shared by the bank's messages: the root element that every B2E message starts from, and
 * the lookup of the request item that a reply entry belongs to.
 */
package kd.ebg.note.banks.boc.net.service;

import java.util.List;

import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class BocNetUtils {

    public static Element createRoot() {
        Element root = new Element("bocb2e");
        root.setAttribute("version", "100");
        root.setAttribute("security", "true");
        root.setAttribute("lang", "chs");
        return root;
    }

    /**
     * The item whose bank detail sequence id equals the reply's insid, or null when none does.
     */
    public static NotePayableInfo getPayable(List<NotePayableInfo> infos, String insid) {
        for (NotePayableInfo info : infos) {
            if (info.getBankDetailSeqId().equals(insid)) {
                return info;
            }
        }
        return null;
    }
}
