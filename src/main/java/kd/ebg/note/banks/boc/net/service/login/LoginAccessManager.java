/*
 * Keeps one bank session (LoginAccess) for each bank login, across calls, so that its token is
 * reused until the bank reports it invalid.
 */
package kd.ebg.note.banks.boc.net.service.login;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.context.EBContext;

public class LoginAccessManager {

    private static final Map<String, LoginAccess> ACCESSES = new ConcurrentHashMap<>();

    /**
     * The session of the current request's bank login, created on first use. It never blocks:
     * one session serves every message of its login.
     */
    public static LoginAccess searchLock() {
        return ACCESSES.computeIfAbsent(EBContext.getContext().getBankLoginID(), id -> new LoginAccess());
    }
}
