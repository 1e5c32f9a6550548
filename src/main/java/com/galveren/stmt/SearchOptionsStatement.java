/*
 * Prints the session's current search options without changing them; the static helpers describe
 * the two-word search options command.
 */
package com.galveren.stmt;

import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.galveren.stmt.options.StatementOption;

import java.util.Arrays;
import java.util.List;

public class SearchOptionsStatement
    extends GalveRenStatement
{

    @Override
    public void evaluateStatement(final SessionIO results)
        throws StatementException {
        // Reads only the options stored under the SEARCH type.
        results.getOutput().println("Search options: " + getConnection().getOptionMsg(StatementOption.StatementOptionType.SEARCH));
    }

    public static String getUsage() {
        return "search options";
    }

    public static List<String> getCompletions() {
        return Arrays.asList("search", "options");
    }
}
