/*
 * Checked exception for shell failures. The constructors that take an exception keep only its
 * simple class name and message as text, for example "IOException: closed", and do not set it as
 * the cause.
 */
package com.melrotia.polydsl.shell;

import java.io.IOException;

public class ShellException
        extends Exception
{
    private static final long serialVersionUID = 4931747939059941575L;

    public ShellException(String s)
    {
        super(s);
    }

    public ShellException(String s, Throwable throwable)
    {
        super(s, throwable);
    }

    public ShellException(final IOException e) {
        super(e.getClass().getSimpleName() + ": " + e.getMessage());
    }

    public ShellException(final Exception e) {
        super(e.getClass().getSimpleName() + ": " + e.getMessage());
    }
}
