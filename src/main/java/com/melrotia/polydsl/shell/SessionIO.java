/*
 * Holds one statement's input, its captured output and any exception it raised, and is reused from
 * statement to statement. setInput replaces the output buffer and clears the exception, so the
 * output and the success flag describe the input set last.
 */
package com.melrotia.polydsl.shell;

import com.melrotia.util.PrintString;

public class SessionIO
{
    private PrintString output = new PrintString();
    private String input = null;
    private Throwable exceptionThrown = null;

    public String getInput() {return input;}

    public void setInput(final String input)
    {
        output = new PrintString();
        exceptionThrown = null;
        this.input = input;
    }

    public boolean hadSuccess() {return getExceptionThrown() == null;}

    public Throwable getExceptionThrown() {return exceptionThrown;}

    public PrintString getOutput() {return output;}

    public void setExceptionThrown(Throwable exceptionThrown) {this.exceptionThrown = exceptionThrown;}

    /**
     * Returns an empty string rather than null when nothing was thrown.
     */
    public String getExceptionName()
    {
        if(getExceptionThrown() != null)
            return getExceptionThrown().getClass().getSimpleName();
        else
            return "";
    }

    public String toString() {return getOutput().toString();}
}
