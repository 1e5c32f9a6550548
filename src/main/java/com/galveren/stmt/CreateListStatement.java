/*
 * Creates a public or private word list on the session's connection, with a name and an optional
 * description; authentication is required. On success it prints a confirmation. A connection
 * failure becomes a StatementException that quotes the list name and keeps the original exception
 * as its cause.
 */
package com.galveren.stmt;

import com.google.common.base.Strings;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.shell.ShellException;
import com.melrotia.util.Utils;

import java.util.Arrays;
import java.util.List;

public class CreateListStatement
        extends GalveRenStatement {

    public final boolean isPublic;
    public final String list;
    public final String description;

    public CreateListStatement(final boolean isPublic, final String list, final String description) {
        this.isPublic = isPublic;
        this.list = list;
        // A null or empty description is stored as "", so the connection always receives a
        // non-null description.
        this.description = (Strings.isNullOrEmpty(description)) ? "" : description;
    }

    @Override
    public boolean requiresAuthentication() {
        return true;
    }

    @Override
    public void evaluateStatement(final SessionIO results)
            throws StatementException {

        try {
            getConnection().createList(isPublic, list, description);
            results.getOutput()
                    .println("Created list " + Utils.quote(list));
        }
        catch (ShellException e) {
            throw new StatementException("Unable to create list " + Utils.quote(list) + ": " +
                    Utils.braced(e.getMessage()), e);
        }
    }

    public static String getUsage() {
        return "create (public | private)? list {listname} (\"description\")?";
    }

    public static List<String> getCompletions() {
        return Arrays.asList("create", "public", "private", "list");
    }
}
