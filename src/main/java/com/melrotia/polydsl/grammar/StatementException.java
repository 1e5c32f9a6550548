/*
 * The base checked exception for failures while evaluating a statement; DslStatement rethrows it
 * as a ShellException with the same message.
 */
package com.melrotia.polydsl.grammar;

public class StatementException
        extends Exception {

    private static final long serialVersionUID = 3322529625770088476L;

    public StatementException(final String msg) {
        super(msg);
    }

    /**
     * The message is built from the cause; for example, an IOException with "disk full" gives
     * "IOException - disk full".
     */
    public StatementException(final Throwable throwable) {
        super(throwable.getClass()
                       .getSimpleName() + " - " + throwable.getMessage(), throwable);
    }

    /**
     * The cause comes first and the caller's text last; for example, ("load", IOException "disk
     * full") gives "IOException - disk full - load".
     */
    public StatementException(final String msg, final Throwable throwable) {
        super(throwable.getClass()
                       .getSimpleName() + " - "
                      + throwable.getMessage() + " - " + msg, throwable);
    }
}
