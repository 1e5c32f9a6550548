/*
 * Runs the per-word information commands, plus word of the day and random word. For types that
 * take a word, an explicit argument is stored as the session's current word and also used
 * directly. A missing argument falls back to the current word held by the connection. The
 * StatementType then selects one branch; most branches apply this statement's options to that
 * type's stored options, fetch data for the word, keep it in a protected field and print it. WOTD
 * and RANDOM take no word, and they set the session's current word to the word they fetch.
 */
package com.galveren.stmt;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.shell.ShellException;
import com.galveren.stmt.options.StatementOption;
import com.galveren.wordnik.objects.Bigram;
import com.galveren.wordnik.objects.Definition;
import com.galveren.wordnik.objects.Example;
import com.galveren.wordnik.objects.FrequencySummary;
import com.galveren.wordnik.objects.FrequencyValue;
import com.galveren.wordnik.objects.Label;
import com.galveren.wordnik.objects.Note;
import com.galveren.wordnik.objects.Pronunciation;
import com.galveren.wordnik.objects.Punctuation;
import com.galveren.wordnik.objects.Random;
import com.galveren.wordnik.objects.Related;
import com.galveren.wordnik.objects.WordOfTheDay;

import java.util.List;

/**
 * Output fields and accessors are protected, so subclasses can read the fetched data and the
 * resolved word.
 */
public class WordInfoStatement
    extends GalveRenStatement
{

    // Member variables
    public final StatementType statementType;
    /**
     * Word typed with the command, or null when it was omitted; null means the session's current
     * word is used.
     */
    public final String wordArg;

    /**
     * The word actually queried, set during evaluation; it stays null for WOTD and RANDOM.
     */
    private String wordToUse;

    /**
     * Each constant pairs whether it accepts a word with the description used in result, no-result
     * and failure messages; WORD, WOTD and RANDOM have a null description.
     */
    public enum StatementType {
        WORD(true, null),
        URL(true, "url"),
        DEFINE(true, "definitions"),
        RELATED(true, "related words"),
        EXAMPLE(true, "examples"),
        PHRASE(true, "phrases"),
        PRONOUNCE(true, "pronunciations"),
        FREQUENCY(true, "frequency data"),
        PUNCTUATION(true, "punctuation"),
        WOTD(false, null),
        RANDOM(false, null);

        /**
         * Adds the {word}? suffix to the usage text and makes evaluation resolve wordToUse.
         */
        private final boolean hasWordArg;

        public final String desc;

        StatementType(final boolean hasWordArg, final String desc) {
            this.hasWordArg = hasWordArg;
            this.desc = desc;
        }

        /**
         * Gives, for example, define {word}? for DEFINE and plain wotd for WOTD.
         */
        public static List<String> getUsages() {
            final List<String> commands = Lists.newArrayList();
            for (StatementType statementType : StatementType.values()) {
                commands.add(statementType.name().toLowerCase() +
                             (statementType.hasWordArg ? " {word}?" : ""));
            }
            return commands;
        }

        /**
         * Returns the bare lower-cased names of all eleven constants, with no word suffix.
         */
        public static List<String> getCompletions() {
            final List<String> commands = Lists.newArrayList();
            for (StatementType statementType : StatementType.values()) {
                commands.add(statementType.name().toLowerCase());
            }
            return commands;
        }
    }

    // Output
    protected List<Definition> defineList;
    /**
     * This field and the ones around it are each filled only by their own branch, so after
     * evaluation all but one are null.
     */
    protected List<Related> relatedList;
    protected List<Bigram> phraseList;
    protected List<Example> exampleList;
    protected Pronunciation[] pronunciations;
    protected FrequencySummary frequency;
    protected Punctuation punctuation;
    protected String url;
    protected WordOfTheDay wotd;
    protected Random random;

    /**
     * Options go to the base class, and the branches that apply them read them back through
     * getOptions.
     */
    public WordInfoStatement(final StatementType statementType,
                             final String wordArg, final List<StatementOption> options) {

        super(options);
        this.statementType = statementType;
        this.wordArg = wordArg;
    }

    /**
     * Null until evaluateStatement resolves it, and null afterwards for types without a word.
     */
    protected String getWordToUse()
    {
        return wordToUse;
    }

    @Override
    public void validateStatement()
        throws ParserException {

        // Base validation runs before the early return, so it applies even when no word is given.
        super.validateStatement();

        // A missing word is allowed while parsing, because evaluation can substitute the stored
        // current word.
        if (this.wordArg == null) {
            return;
        }

        validateNonNullWord(this.wordArg);

        validateWordArg(this.wordArg);
    }

    /**
     * Evaluation reads the type only through this accessor, so a subclass that overrides it
     * changes which branch runs.
     */
    protected StatementType getStatementType() {
        return this.statementType;
    }

    /**
     * Resolves the word first, then dispatches on the type inside one try, so any ShellException
     * from the connection becomes a StatementException.
     */
    @Override
    public void evaluateStatement(final SessionIO results)
        throws StatementException {
        // Any non-empty argument is stored as the current word before the fetch, so it stays
        // stored even when the fetch then fails.
        if (!Strings.isNullOrEmpty(this.wordArg)) {
            getConnection().setCurrentWordInfoWord(this.wordArg);
        }

        // Only word-taking types resolve wordToUse; WOTD and RANDOM skip this block.
        if (getStatementType().hasWordArg) {
            if (this.wordArg == null) {
                // Falls back to the stored word; for example, after define cat, a bare example
                // command queries cat.
                this.wordToUse = getConnection().getCurrentWordInfoWord();

                // Throws when the connection holds no current word.
                if (Strings.isNullOrEmpty(getWordToUse())) {
                    throw new StatementException(
                        "No current word specified.");
                }
            }
            else {
                // An empty but non-null argument was not stored above, and it is rejected here.
                if (Strings.isNullOrEmpty(this.wordArg)) {
                    throw new StatementException("Word must be specified.");
                }

                this.wordToUse = this.wordArg;
            }
        }

        try {
            switch (getStatementType()) {

                // WORD only echoes the resolved word and makes no connection call.
                case WORD: {
                    results.getOutput().println("Current word: " + getWordToUse());
                    break;
                }

                // The URL is built locally from a fixed prefix and the word, without calling the
                // connection.
                case URL: {
                    this.url = "http://www.wordnik.com/words/" +
                               getWordToUse();

                    results.getOutput().println("Wordnik url for " + getWordToUse() +
                                      ": ");
                    results.getOutput().println(this.url);
                    break;
                }

                case DEFINE: {
                    // This statement's options are written into the stored DEFINE options before
                    // fetching, so they stay in effect for later define commands.
                    for (StatementOption option : getOptions()) {
                        option.updateOptions(getConnection().getCurrentOptions(StatementOption.StatementOptionType.DEFINE));
                    }

                    this.defineList = getConnection().getDefinition(getWordToUse());
                    // A null list and an empty list both print the no-results message.
                    if (this.defineList == null || this.defineList.size() == 0) {
                        results.getOutput().println(
                            getNoResultsMsg(
                                getStatementType().desc));
                    }
                    else {
                        results.getOutput().println(
                            getResultsMsg(getStatementType().desc));

                        // Definitions are numbered from 1; notes and labels follow their
                        // definition, indented by a tab, and each is printed only when its holder
                        // is non-null.
                        int cnt = 1;
                        for (Definition definition : this.defineList) {
                            results.getOutput().println(cnt++ + ") " + definition.getText());

                            if (definition.getNotes() != null) {
                                for (Note note : definition.getNotes().getNote()) {
                                    results.getOutput().println("\t" + note.getValue());
                                }
                            }

                            if (definition.getLabels() != null) {
                                for (Label label : definition.getLabels().getLabel()) {
                                    results.getOutput().println("\t" + label.getText());
                                }
                            }
                        }
                    }
                    break;
                }

                case RELATED: {
                    // The remaining list branches follow the same steps as DEFINE: apply options
                    // to their own stored type, fetch, then print the results or the no-results
                    // message.
                    for (StatementOption option : getOptions()) {
                        option.updateOptions(getConnection().getCurrentOptions(StatementOption.StatementOptionType.RELATED));
                    }

                    this.relatedList = getConnection().getRelated(getWordToUse());
                    if (this.relatedList == null ||
                        this.relatedList.size() == 0) {
                        results.getOutput().println(
                            getNoResultsMsg(
                                getStatementType().desc));
                    }
                    else {
                        results.getOutput().println(
                            getResultsMsg(getStatementType().desc));

                        // Each relation type is printed in parentheses, followed by its words
                        // indented by a tab.
                        for (Related related : this.relatedList) {
                            results.getOutput().println("(" +
                                              related.getRelType() + ")");

                            for (String word : related.getWordstrings().getWordstring()) {
                                results.getOutput().println("\t" + word);
                            }
                        }
                    }
                    break;
                }

                case EXAMPLE: {
                    for (StatementOption option : getOptions()) {
                        option.updateOptions(getConnection().getCurrentOptions(StatementOption.StatementOptionType.EXAMPLE));
                    }

                    this.exampleList = getConnection().getExamples(getWordToUse());
                    if (this.exampleList == null ||
                        this.exampleList.size() == 0) {
                        results.getOutput().println(
                            getNoResultsMsg(getStatementType().desc)
                        );
                    }
                    else {
                        results.getOutput().println(
                            getResultsMsg(getStatementType().desc)
                        );

                        int cnt = 1;
                        for (Example example : this.exampleList) {
                            // Each line shows its number, the provider name and the display text,
                            // as in 1) (name): text.
                            results.getOutput().println(cnt++ + ") " +
                                              "(" + example.getProvider().getName() +
                                              "): " + example.getDisplay());
                        }
                    }
                    break;
                }

                case PHRASE: {
                    for (StatementOption option : getOptions()) {
                        option.updateOptions(getConnection().getCurrentOptions(StatementOption.StatementOptionType.PHRASE));
                    }

                    this.phraseList = getConnection().getPhrases(getWordToUse());
                    if (this.phraseList == null ||
                        this.phraseList.size() == 0) {
                        results.getOutput().println(
                            getNoResultsMsg(getStatementType().desc));
                    }
                    else {
                        results.getOutput().println(
                            getResultsMsg(getStatementType().desc));

                        int cnt = 1;
                        for (Bigram phrase : this.phraseList) {
                            // A phrase is printed as its two grams separated by a space.
                            results.getOutput().println(cnt++ + ") " + phrase.getGram1() +
                                              " " +
                                              phrase.getGram2());
                        }
                    }
                    break;
                }

                case PRONOUNCE: {
                    for (StatementOption option : getOptions()) {
                        option.updateOptions(getConnection().getCurrentOptions(StatementOption.StatementOptionType.PRONOUNCE));
                    }

                    this.pronunciations = getConnection().getPronunciations(getWordToUse());
                    if (this.pronunciations == null ||
                        this.pronunciations.length == 0) {
                        results.getOutput().println(
                            getNoResultsMsg(getStatementType().desc));
                    }
                    else {
                        results.getOutput().println(
                            getResultsMsg(getStatementType().desc));

                        int cnt = 1;
                        for (Pronunciation pronunciation : this.pronunciations) {
                            // Each pronunciation shows its raw form followed by its raw type.
                            results.getOutput().println(cnt++ + ") " + pronunciation.getRaw() +
                                              ", " +
                                              "type " + pronunciation.getRawType());
                        }
                    }
                    break;
                }

                case FREQUENCY: {
                    for (StatementOption option : getOptions()) {
                        option.updateOptions(getConnection().getCurrentOptions(StatementOption.StatementOptionType.FREQUENCY));
                    }

                    this.frequency = getConnection().getFrequency(getWordToUse());
                    // Only null counts as no results here; a summary whose list is empty prints
                    // just the results header.
                    if (this.frequency == null) {
                        results.getOutput().println(
                            getNoResultsMsg(getStatementType().desc));
                    }
                    else {
                        results.getOutput().println(
                            getResultsMsg(getStatementType().desc));

                        // Prints one line per year with that year's count.
                        for (FrequencyValue val : this.frequency.getFrequency()) {
                            results.getOutput().println("Year: " + val.getYear() +
                                              ", " +
                                              "frequency: " + val.getCount());
                        }
                    }
                    break;
                }

                case PUNCTUATION: {
                    for (StatementOption option : getOptions()) {
                        // The PUNCTUATION statement applies options stored under the PUNCTUATE
                        // option type.
                        option.updateOptions(getConnection().getCurrentOptions(StatementOption.StatementOptionType.PUNCTUATE));
                    }

                    this.punctuation = getConnection().getPunctuation(getWordToUse());
                    // As with frequency, only a null result counts as no results.
                    if (this.punctuation == null) {
                        results.getOutput().println(getNoResultsMsg(getStatementType().desc));
                    }
                    else {
                        results.getOutput().println(getResultsMsg(getStatementType().desc));
                        // Prints all the counts on one line, for example Has 2 exclamations, 5
                        // periods, 1 question marks out of 40 total values.
                        results.getOutput().println("Has " +
                                          this.punctuation.getExclamationPointCount() +
                                          " exclamations, " +
                                          this.punctuation.getPeriodCount() +
                                          " " +
                                          "periods, " +
                                          this.punctuation.getQuestionMarkCount() +
                                          " " +
                                          "question marks out of " +
                                          this.punctuation.getTotalCount() +
                                          " total values");
                    }
                    break;
                }

                case WOTD: {
                    this.wotd = getConnection().wordOfTheDay();
                    // The fetched word becomes the session's current word, so a following bare
                    // define uses it.
                    getConnection().setCurrentWordInfoWord(this.wotd.getWordstring());
                    results.getOutput().println("Word of the day: " + this.wotd.getWordstring());
                    break;
                }

                case RANDOM: {
                    this.random = getConnection().randomWord();
                    // Same as WOTD, but with a random word taking over as the current word.
                    getConnection().setCurrentWordInfoWord(this.random.getWordstring());
                    results.getOutput().println("Random word: " + this.random.getWordstring());
                    break;
                }
            }
        }
        catch (ShellException e) {
            // Failures are rethrown with the type's description, which is null for WORD, WOTD and
            // RANDOM.
            throw new StatementException(
                getFailMsg(getStatementType().desc, e));
        }
    }

    @Override
    protected String getOptionMsg() {
        // Returns the resolved word, so it is null before evaluation and for WOTD and RANDOM.
        return getWordToUse();
    }
}
