/*
 * Prints the option settings the connection currently holds for the COMPLETE statement type,
 * without changing them; CompleteStatement prints the same text when it finds no word to complete.
 */
package com.galveren.stmt;

import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.galveren.stmt.options.StatementOption;

import java.util.Arrays;
import java.util.List;

public class CompleteOptionsStatement
        extends GalveRenStatement {

    @Override
    public void evaluateStatement(final SessionIO results)
            throws StatementException {
        results.getOutput()
                .println("Complete options: "
                        + getConnection().getOptionMsg(StatementOption.StatementOptionType.COMPLETE));
    }

    public static String getUsage() {
        return "complete options";
    }

    public static List<String> getCompletions() {
        return Arrays.asList("complete", "options");
    }
}
