/*
 * Looks up word completions through the connection, using option settings the connection keeps for
 * the COMPLETE statement type. Options given with the statement are first merged into those stored
 * settings, and the word is then read back from the settings rather than directly from the
 * statement. Each lookup adds the number of matches it returned to the stored skip. When no word
 * is found, the current options are printed instead.
 */
package com.galveren.stmt;

import com.google.common.base.Strings;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.shell.ShellException;
import com.melrotia.util.Utils;
import com.galveren.stmt.options.OptionType;
import com.galveren.stmt.options.StatementOption;
import com.galveren.wordnik.objects.AutoComplete;
import com.galveren.wordnik.objects.Match;

import java.util.Arrays;
import java.util.List;

public class CompleteStatement
        extends GalveRenStatement {

    private static String desc = "completions";

    public CompleteStatement(List<StatementOption> options) {
        super(options);
    }

    /**
     * After the base checks, a present WORD option must be non-empty and made only of characters
     * that isValidWordChar accepts, plus '*' as a single-character wildcard. The first bad
     * character is named in the ParserException.
     */
    @Override
    public void validateStatement()
            throws ParserException {
        super.validateStatement();

        String word = getOptionValue(OptionType.WORD);
        if (word != null) {
            if (Strings.isNullOrEmpty(word))
                throw new ParserException("Zero length completions not allowed");

            for (int i = 0; i < word.length(); i++) {
                char c = word.charAt(i);
                if (!isValidWordChar(c) && c != '*')
                    throw new ParserException("Invalid completion character: " + c);
            }
        }
    }

    /**
     * Last completion result, which stays null until a lookup runs.
     */
    public AutoComplete complete;

    @Override
    public void evaluateStatement(final SessionIO results)
            throws StatementException {

        for (StatementOption option : getOptions()) {

            // An option whose type resets skip clears the stored SKIP before it is applied, so
            // changing it restarts the count from the stored default.
            if (option.getOptionType()
                    .isUpdateResetsSkip())
                getConnection().getCurrentOptions(StatementOption.StatementOptionType.COMPLETE)
                        .remove(OptionType.SKIP);

            option.updateOptions(getConnection().getCurrentOptions(StatementOption.StatementOptionType.COMPLETE));
        }

        String word = getCurrentWord(StatementOption.StatementOptionType.COMPLETE);

        long skipAmount;
        if (word != null) {

            try {
                complete = getConnection().getCompletion(word);
            }
            catch (ShellException e) {
                throw new StatementException(getFailMsg(desc, e));
            }

            // A null result and a result with zero matches both take the no-results branch, and
            // both add 0 to the skip.
            if (complete != null && complete.getMatches() != 0) {

                // For example, a reply with 20 matches sets skipAmount to 20, so the stored skip
                // grows by 20 once the matches are printed.
                skipAmount = complete.getMatches();

                results.getOutput()
                        .println(getResultsMsg(desc));
                results.getOutput()
                        .println("Found " + complete.getMatches() + " " +
                                Utils.plural("match", complete.getMatches(), "es") + " " +
                                complete.getMore() + " more available");

                for (Match match : complete.getMatch())
                    results.getOutput()
                            .println(match.getWordstring() + ": " + match.getCount());
            }
            else {
                skipAmount = 0;
                results.getOutput()
                        .println(getNoResultsMsg(desc));
            }

            incrementSkipValue(StatementOption.StatementOptionType.COMPLETE, skipAmount);

        }
        else {
            results.getOutput()
                    .println("Complete options: " + getOptionMsg());
        }
    }

    @Override
    protected String getOptionMsg() {
        return getConnection().getOptionMsg(StatementOption.StatementOptionType.COMPLETE);
    }

    public static String getUsage() {
        return "complete {comma separated complete options}? (word wildcard: *=single character)";
    }

    public static List<String> getCompletions() {
        return Arrays.asList("complete");
    }
}
