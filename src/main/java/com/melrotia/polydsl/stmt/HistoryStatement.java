/*
 * The input is kept trimmed. A line not starting with "!" goes to the history listing. A "!" line
 * is resolved to a past command, which is echoed, parsed and run in this session's context, and
 * then saved to history if that statement asks to be. saveToHistory keeps the "!" lines themselves
 * out of the history.
 */
package com.melrotia.polydsl.stmt;

import com.google.common.collect.Lists;
import com.melrotia.polydsl.grammar.DslStatement;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.DslSessionContext;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.shell.ShellException;
import com.melrotia.polydsl.shell.UserHistory;

import java.util.List;

/**
 * HISTORY lists the session's history; "!!" runs the last command again, "!n" the command numbered
 * n, "!-n" the n-th last one and "!prefix" the newest that starts with prefix.
 */
public class HistoryStatement
        extends DslStatement {
    private final String input;

    public HistoryStatement(final String input) {
        this.input = input.trim();
    }

    public static List<String> getCompletions() {
        return Lists.newArrayList("history", "!!");
    }

    private boolean isRerun() {
        return input.startsWith("!");
    }

    @Override
    public void evaluateStatement(final SessionIO results) throws StatementException {
        final UserHistory history = getSessionContext().getUserHistory();
        if (!isRerun()) {
            // The whole trimmed input, e.g. "history", is passed to getHistory.
            results.getOutput().println(history.getHistory(input));
            return;
        }

        // Every semicolon is removed, not only a trailing one. For example, "!-2;" leaves "-2",
        // which resolves to getCommandByOffset(-2), and "!!" leaves "!", which resolves to the
        // last command.
        final String command = findCommand(history, input.substring(1).replace(";", "").trim());
        results.getOutput().println(command);

        final DslSessionContext context = getSessionContext();
        final DslStatement stmt;
        try {
            stmt = context.getGrammar().parseStatement(command, false);
            stmt.evaluateStatement(context);
        } catch (final ShellException e) {
            // Only the message is kept, so the ShellException's stack trace is not carried over.
            throw new StatementException(e.getMessage());
        }
        // The command that ran is kept, not the "!" line, so "!!" never repeats itself.
        if (stmt.saveToHistory())
            history.saveToHistory(command, stmt.getHistoryOutput(command));
    }

    private static String findCommand(final UserHistory history, final String ref) throws StatementException {
        // The negative form is checked before plain digits, and an all-digit reference is always
        // taken as a number. A digit run too long for int throws NumberFormatException.
        if (ref.equals("!"))
            return history.getLastCommand();
        if (ref.matches("-\\d+"))
            return history.getCommandByOffset(Integer.parseInt(ref));
        if (ref.matches("\\d+"))
            return history.getCommandByNumber(Integer.parseInt(ref));
        return history.getCommandByMatch(ref);
    }

    @Override
    public boolean saveToHistory() {
        return !isRerun();
    }
}
