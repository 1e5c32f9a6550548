/*
 * Fetches all word lists from the connection and prints a count line, then one line per list with
 * its quoted name, creation time and quoted description; authentication is required. A null or
 * empty result prints "No lists present." instead. The fetched array stays in the public wordLists
 * field, and connection failures become a StatementException.
 */
package com.galveren.stmt;

import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.shell.ShellException;
import com.melrotia.util.Utils;
import com.galveren.wordnik.objects.WordList;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ListsStatement
        extends GalveRenStatement {

    public WordList[] wordLists;

    @Override
    public boolean requiresAuthentication() {
        return true;
    }

    @Override
    public void evaluateStatement(final SessionIO results)
            throws StatementException {

        try {
            wordLists = getConnection().getAllLists();
            if (wordLists == null || wordLists.length == 0)
                results.getOutput()
                        .println("No lists present.");
            else {
                results.getOutput()
                        .println(wordLists.length + Utils.plural(" list", wordLists.length) + ":");

                for (WordList list : wordLists) {
                    // The creation timestamp is converted through a GregorianCalendar to a Date so
                    // that Utils.MDY_HM_FORMAT can format it.
                    final Date date = list.getCreatedAt()
                            .toGregorianCalendar()
                            .getTime();
                    results.getOutput()
                            .println(Utils.quote(list.getName()) + " created " + Utils.MDY_HM_FORMAT.format(date)
                                    + " " + Utils.quote(list.getDescription()));
                }
            }
        }
        catch (ShellException e) {
            throw new StatementException(e);
        }
    }

    public static String getUsage() {
        return "lists";
    }

    public static List<String> getCompletions() {
        // The usage text doubles as the single completion word.
        return Arrays.asList(getUsage());
    }
}
