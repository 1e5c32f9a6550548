/*
 * Runs search. It first applies this statement's options to the session's stored search options.
 * If a word is then stored, it fetches the matching terms, prints each with its count and advances
 * the stored skip by the number of results, so repeated plain searches keep moving the skip
 * forward until something removes SKIP. validateStatement checks the characters of the WORD option
 * and also accepts the wildcards listed in getUsage. When no word is stored, evaluation only
 * prints the current search options.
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
import com.galveren.wordnik.objects.SearchTerm;

import java.util.Arrays;
import java.util.List;

public class SearchStatement
        extends GalveRenStatement {

    // Member variables
    private static final String DESC = "search results";

    // Output
    public SearchTerm[] searches = null;

    public SearchStatement(final List<StatementOption> options) {
        super(options);
    }

    @Override
    public void validateStatement()
            throws ParserException {
        super.validateStatement();

        // The WORD option may be absent; when it is present it must be non-empty, and each
        // character must be a word character or one of * ? # @.
        String word = getOptionValue(OptionType.WORD);

        if (word != null) {
            if (Strings.isNullOrEmpty(word)) {
                throw new ParserException("Zero length search queries not allowed");
            }

            for (int i = 0; i < word.length(); i++) {
                char ch = word.charAt(i);
                // For example, c#t* passes when c and t pass isValidWordChar; any other character
                // that isValidWordChar rejects fails here, and the message names that character.
                if (!isValidWordChar(ch) && ch != '*' && ch != '?' && ch != '#' && ch != '@') {
                    throw new ParserException("Invalid search character: " + ch);
                }
            }
        }
    }

    @Override
    public void evaluateStatement(final SessionIO results)
            throws StatementException {

        for (StatementOption option : getOptions()) {
            // For an option whose type resets skip, the stored SKIP is removed before the option
            // is applied, so the new setting is not paired with an old skip value.
            if (option.getOptionType().isUpdateResetsSkip()) {
                getConnection().getCurrentOptions(StatementOption.StatementOptionType.SEARCH).remove(OptionType.SKIP);
            }

            option.updateOptions(getConnection().getCurrentOptions(StatementOption.StatementOptionType.SEARCH));
        }

        // The word is read back from the stored options, so it may come from an earlier search
        // statement rather than this one.
        String word = getCurrentWord(StatementOption.StatementOptionType.SEARCH);

        if (word != null) {
            long skipAmount;
            try {
                this.searches = getConnection().getSearch(word);
            } catch (ShellException e) {
                throw new StatementException(getFailMsg(DESC, e));
            }

            if (this.searches == null || this.searches.length == 0) {
                skipAmount = 0;
                results.getOutput().println(getNoResultsMsg(DESC));
            } else {
                // Skip advances by the number of results shown: 25 results add 25, while null or
                // empty results pass 0.
                skipAmount = this.searches.length;
                results.getOutput().println(getResultsMsg(DESC));
                results.getOutput().println("Found " + this.searches.length + " " + Utils.plural("result", this.searches.length, "s"));

                for (SearchTerm search : this.searches) {
                    results.getOutput().println(search.getWordstring() + ": " + search.getCount());
                }
            }

            incrementSkipValue(StatementOption.StatementOptionType.SEARCH, skipAmount);

        } else {
            // With no stored word, the statement has only updated the options, so it reports them.
            results.getOutput().println("Search options: " + getOptionMsg());
        }
    }

    @Override
    protected String getOptionMsg() {
        return getConnection().getOptionMsg(StatementOption.StatementOptionType.SEARCH);
    }

    public static String getUsage() {
        return "search {comma separated search options}? (word wildcards: @=one vowel, #=one consonant, ?=one character, *=zero-or-more characters)";
    }

    public static List<String> getCompletions() {
        return Arrays.asList("search");
    }
}
