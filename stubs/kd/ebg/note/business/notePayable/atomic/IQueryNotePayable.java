/*
 * Stand-in for the host platform's query plug-in type: what the host runs, through doBiz, to settle
 * the states of note payable items that a register plug-in sent.
 */
package kd.ebg.note.business.notePayable.atomic;

import java.util.List;

import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public interface IQueryNotePayable {

    List<NotePayableInfo> doBiz(BankNotePayableRequest request);
}
