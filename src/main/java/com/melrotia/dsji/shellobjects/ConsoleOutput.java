/*
 * Output object for shell scripts: each value is first turned into text by the session context.
 * The text is then written to the session output or, for sprintf, returned from an in-memory
 * buffer.
 */
package com.melrotia.dsji.shellobjects;

import com.google.common.collect.Lists;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.PrintString;

import java.util.List;

public class ConsoleOutput {
    private final DsjiSessionContext sessionContext;

    @Hidden
    public ConsoleOutput(DsjiSessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    public DsjiSessionContext getSessionContext() {
        return sessionContext;
    }

    public void printf(String format, Object... objs)
            throws StatementException {

        final List<String> evalList = Lists.newArrayList();
        // Every argument is converted to a String before formatting, so format specifiers receive
        // text rather than the original objects, and %s is the specifier that matches them.
        for (final Object obj : objs) {
            evalList.add(getSessionContext().toString(obj));
        }

        // The formatted text goes to the session's output, which must be set on the session IO
        // before any call.
        getSessionContext().getSessionIO().getOutput().printf(format, evalList.toArray(new Object[evalList.size()]));
    }

    public void print(Object obj)
            throws StatementException {
        final String val = getSessionContext().toString(obj);
        getSessionContext().getSessionIO().getOutput().print(val);
    }

    public void println(Object obj)
            throws StatementException {
        final String val = getSessionContext().toString(obj);
        getSessionContext().getSessionIO().getOutput().println(val);
    }

    public String sprintf(String format, Object... objs)
            throws StatementException {
        // sprintf formats into a PrintString and returns its text; nothing is written to the
        // session output.
        PrintString ps = new PrintString();

        final List<String> evalList = Lists.newArrayList();
        for (final Object obj : objs) {
            evalList.add(getSessionContext().toString(obj));
        }

        ps.printf(format, evalList.toArray(new Object[evalList.size()]));

        return ps.toString();
    }
}
