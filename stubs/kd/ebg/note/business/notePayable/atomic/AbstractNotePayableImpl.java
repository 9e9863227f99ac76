/*
 * Stand-in for the host platform's base of register plug-ins: a note payable plug-in that also names
 * the query class that settles the states of the items it sent.
 */
package kd.ebg.note.business.notePayable.atomic;

public abstract class AbstractNotePayableImpl extends AbstractQueryNotePayableImpl {

    public abstract Class<? extends IQueryNotePayable> defaultQueryClass();
}
