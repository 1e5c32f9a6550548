/*
 * Deletes the named word list through the session's connection and prints a confirmation;
 * authentication is required. The name is used exactly as given, with no resolution through
 * getCurrentList. A connection failure becomes a StatementException with its cause attached, and
 * no confirmation is printed.
 */
package com.galveren.stmt;

import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.shell.ShellException;
import com.melrotia.util.Utils;

import java.util.Arrays;
import java.util.List;

public class DeleteListStatement
        extends GalveRenStatement {

    private final String listArg;

    public DeleteListStatement(final String listArg) {
        this.listArg = listArg;
    }

    @Override
    public boolean requiresAuthentication() {
        return true;
    }

    @Override
    public void evaluateStatement(final SessionIO results)
            throws StatementException {

        try {
            getConnection().deleteList(listArg);
            results.getOutput()
                    .println("Deleted list " + Utils.quote(listArg));
        }
        catch (ShellException e) {
            throw new StatementException("Unable to delete list: " + Utils.quote(listArg) + ": " +
                    Utils.braced(e.getMessage()), e);
        }
    }

    public static String getUsage() {
        return "delete list {listname}";
    }

    public static List<String> getCompletions() {
        return Arrays.asList("delete", "list");
    }
}
