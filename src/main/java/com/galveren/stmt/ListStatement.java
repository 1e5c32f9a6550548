/*
 * Shows, and optionally changes, the connection's current word list; authentication is required. A
 * non-empty argument is set as the current list first, then the value is read back and printed
 * quoted, or "No list specified." when it is null or empty. A connection failure in either step
 * becomes a StatementException.
 */
package com.galveren.stmt;

import com.google.common.base.Strings;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.shell.ShellException;
import com.melrotia.util.Utils;

import java.util.Arrays;
import java.util.List;

public class ListStatement
        extends GalveRenStatement {

    private final String arg;

    public ListStatement(final String arg) {
        this.arg = arg;
    }

    @Override
    public boolean requiresAuthentication() {
        return true;
    }

    @Override
    public void evaluateStatement(final SessionIO results)
            throws StatementException {
        try {
            if (!Strings.isNullOrEmpty(arg))
                getConnection().setCurrentList(arg);

            // Read back after setting, so the output shows what the connection holds rather than
            // echoing the argument.
            final String currentList = getConnection().getCurrentList();
            if (Strings.isNullOrEmpty(currentList))
                results.getOutput()
                        .println("No list specified.");
            else
                results.getOutput()
                        .println("Current list " + Utils.quote(currentList));
        }
        catch (ShellException e) {
            throw new StatementException(e);
        }
    }

    public static String getUsage() {
        return "list {listname}?";
    }

    public static List<String> getCompletions() {
        return Arrays.asList("list");
    }
}
