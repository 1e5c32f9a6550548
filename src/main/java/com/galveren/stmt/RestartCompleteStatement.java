/*
 * Runs restart complete. It removes the SKIP entry from the session's stored complete options and
 * leaves the other complete options in place, then prints the options that remain.
 */
package com.galveren.stmt;

import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.galveren.stmt.options.OptionType;
import com.galveren.stmt.options.StatementOption;

import java.util.Arrays;
import java.util.List;

public class RestartCompleteStatement
    extends GalveRenStatement
{

    public RestartCompleteStatement() {
    }

    @Override
    public void evaluateStatement(final SessionIO results)
        throws StatementException {
        // Only SKIP is removed, so settings the user chose earlier carry over into the next
        // complete statement.
        getConnection().getCurrentOptions(StatementOption.StatementOptionType.COMPLETE).remove(OptionType.SKIP);
        results.getOutput().println("Complete restarted: " + getConnection().getOptionMsg(StatementOption.StatementOptionType.COMPLETE));
    }

    public static String getUsage() {
        return "restart complete";
    }

    public static List<String> getCompletions() {
        return Arrays.asList("restart", "complete");
    }
}
