/*
 * Base class for parsed shell statements. The public evaluateStatement(DslSessionContext) stores
 * the context, calls the subclass's evaluateStatement(SessionIO), and converts its failures into
 * ShellException. validateStatement, saveToHistory and getHistoryOutput are hooks with permissive
 * defaults, which DslGrammar calls after parsing and after evaluation.
 */
package com.melrotia.polydsl.grammar;

import com.melrotia.polydsl.shell.DslSessionContext;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.shell.ShellException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class DslStatement {
    private static final Log         logger         = LogFactory.getLog(DslStatement.class);
    /**
     * Replaced on every evaluation and null until the first one.
     */
    private              DslSessionContext sessionContext;

    protected DslSessionContext getSessionContext() {
        return this.sessionContext;
    }

    /**
     * Failures are wrapped in three tiers: an IllegalArgumentException gets a prefix, a
     * StatementException keeps its message, and any other Exception is logged and prefixed with
     * its class name. An Error is not an Exception, so it passes through unwrapped.
     */
    public void evaluateStatement(final DslSessionContext sessionContext) throws ShellException {
        this.sessionContext = sessionContext;
        try {
            this.evaluateStatement(getSessionContext().getSessionIO());
        } catch (final IllegalArgumentException e) {
            throw new ShellException("Illegal argument exception: " + e.getMessage(), e);

        } catch (final StatementException e) {
            throw new ShellException(e.getMessage(), e);

        } catch (final Exception e) {
            logger.error(e);
            throw new ShellException("System error: " + e.getClass()
                                                         .getName() + " " + e.getMessage(), e);
        }
    }

    public abstract void evaluateStatement(SessionIO results) throws StatementException;

    public void validateStatement() throws ParserException {
    }

    public boolean saveToHistory() {
        return true;
    }

    public String getHistoryOutput(final String inputStr) {
        return inputStr;
    }

}
