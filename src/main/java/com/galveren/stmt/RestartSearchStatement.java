/*
 * Runs restart search. It removes the SKIP entry from the session's stored search options and
 * leaves the other search options in place, then prints the options that remain.
 */
package com.galveren.stmt;

import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.galveren.stmt.options.OptionType;
import com.galveren.stmt.options.StatementOption;

import java.util.Arrays;
import java.util.List;

public class RestartSearchStatement
    extends GalveRenStatement
{

    public RestartSearchStatement() {
    }

    @Override
    public void evaluateStatement(final SessionIO results)
        throws StatementException {
        // Only SKIP is removed, so the word and other settings carry over into the next search
        // statement.
        getConnection().getCurrentOptions(StatementOption.StatementOptionType.SEARCH).remove(OptionType.SKIP);
        results.getOutput().println("Search restarted: " + getConnection().getOptionMsg(StatementOption.StatementOptionType.SEARCH));
    }

    public static String getUsage() {
        return "restart search";
    }

    public static List<String> getCompletions() {
        return Arrays.asList("restart", "search");
    }
}
