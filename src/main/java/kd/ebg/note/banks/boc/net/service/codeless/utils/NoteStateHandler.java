/*
 * Sets an item's circulation status from the outcome of its issue: TF0301 when the draft circulates
 * normally, empty when no draft came into circulation.
 */
package kd.ebg.note.banks.boc.net.service.codeless.utils;

import kd.ebg.note.common.model.NotePayableInfo;

public class NoteStateHandler {

    public static void paySuccessState(NotePayableInfo info) {
        info.setCirStatus("TF0301");
    }

    // This also clears a TF0302 that an earlier query set while the bank was still working.
    public static void payFailState(NotePayableInfo info) {
        info.setCirStatus("");
    }
}
