/*
 * Runs the lookup command, which checks one word and asks the session connection for completions
 * of it. It then prints the match totals, followed by each matching word and its count.
 * validateStatement checks the word one character at a time, and evaluateStatement sends the word
 * to the connection unchanged. The fetched AutoComplete stays in the public complete field, where
 * callers can read it after evaluation.
 */
package com.galveren.stmt;

import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.shell.ShellException;
import com.melrotia.util.Utils;
import com.galveren.wordnik.objects.AutoComplete;
import com.galveren.wordnik.objects.Match;

import java.util.Arrays;
import java.util.List;

/**
 * Built from a single word argument and no statement options; the result of evaluation is stored
 * in complete.
 */
public class LookupStatement
    extends GalveRenStatement
{

    // Member variables
    private static String desc = "lookups";
    /**
     * The word to look up; getOptionMsg returns it as is.
     */
    public final String arg;

    // Output
    public AutoComplete complete;

    public LookupStatement(final String arg) {
        this.arg = arg;
    }

    @Override
    public void validateStatement()
        throws ParserException {
        // The character scan runs only if validateNonNullWord returns without throwing.
        validateNonNullWord(this.arg);

        validateLookupArg(this.arg);
    }

    private static void validateLookupArg(final String label)
        throws ParserException {
        // Fails on the first character that isValidWordChar rejects, and the message names that
        // character; an empty label passes because the loop runs zero times.
        for (int i = 0; i < label.length(); i++) {
            final char ch = label.charAt(i);
            if (!isValidWordChar(ch)) {
                throw new ParserException("Invalid lookup character: " + ch);
            }
        }
    }

    @Override
    public void evaluateStatement(final SessionIO results)
        throws StatementException {
        try {
            this.complete = getConnection().getCompletion(this.arg);
            // A null result prints the no-results message and leaves complete null.
            if (this.complete == null) {
                results.getOutput().println(getNoResultsMsg(desc));
            }
            else {
                results.getOutput().println(getResultsMsg(desc));
                // Prints the totals line: the match count, the word from Utils.plural with suffix
                // es, then the extra count, as in Found 3 <plural> 12 more available.
                results.getOutput().println(
                    "Found " + this.complete.getMatches() + " " +
                    Utils.plural("match", this.complete.getMatches(), "es") + " " +
                    this.complete.getMore() + " more available");

                // Each match is printed as word: count, in the order getMatch returns them.
                for (Match match : this.complete.getMatch()) {
                    results.getOutput().println(
                        match.getWordstring() + ": " + match.getCount());
                }
            }
        }
        catch (ShellException e) {
            // Connection failures are rethrown with a message built from desc and the cause.
            throw new StatementException(
                getFailMsg(desc, e));
        }
    }

    @Override
    protected String getOptionMsg() {
        return this.arg;
    }

    public static String getUsage() {
        return "lookup {word}";
    }

    public static List<String> getCompletions() {
        return Arrays.asList("lookup");
    }
}
