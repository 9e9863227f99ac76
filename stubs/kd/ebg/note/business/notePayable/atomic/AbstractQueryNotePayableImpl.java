/*
 * Stand-in for the host platform's base of note payable plug-ins: the methods a plug-in fills in,
 * and doBiz, which does what the host does with a plug-in: configure the connection, pack the
 * request, send it to the bank and parse the reply into the items.
 */
package kd.ebg.note.business.notePayable.atomic;

import java.util.List;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public abstract class AbstractQueryNotePayableImpl implements IQueryNotePayable {

    public abstract String getDeveloper();

    public abstract String getBizCode();

    public abstract String getBizDesc();

    public abstract boolean match(NotePayableInfo notePayableInfo);

    public abstract void configFactory(ConnectionFactory factory);

    public abstract String pack(BankNotePayableRequest request, String extra);

    public abstract List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr);

    public abstract int getBatchSize();

    @Override
    public List<NotePayableInfo> doBiz(BankNotePayableRequest request) {
        ConnectionFactory factory = new ConnectionFactory();
        configFactory(factory);
        return parse(request, factory.send(pack(request, null)));
    }
}
