/*
 * Holds the state that one shell session shares across statements: the grammar, the command
 * history, the current statement's input and output, and the time the context was constructed.
 * Each accessor returns the same held instance every time, so history and IO persist for the life
 * of the session.
 */
package com.melrotia.polydsl.shell;

import com.melrotia.polydsl.grammar.DslGrammar;
import com.melrotia.util.Hidden;

import java.util.Date;

public class DslSessionContext
{
    private final long startTime = System.currentTimeMillis();
    private final UserHistory userHistory = new UserHistory();
    private final SessionIO sessionIO = new SessionIO();
    private final DslGrammar grammar;

    public DslSessionContext(final DslGrammar grammar) {this.grammar = grammar;}

    @Hidden
    public long getStartTimeMillis() {return startTime;}

    public Date getStartTime() {return new Date(this.getStartTimeMillis());}

    @Hidden
    public UserHistory getUserHistory() {return userHistory;}

    @Hidden
    public SessionIO getSessionIO() {return sessionIO;}

    @Hidden
    public DslGrammar getGrammar() {return grammar;}
}
