package com.galveren.stmt.options;

import com.google.common.collect.ImmutableList;
import com.melrotia.polydsl.grammar.ParserException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * One "name=value" option given to a statement. The connection keeps the options in force for
 * each StatementOptionType, and a statement's options replace those of the same OptionType.
 */
public class StatementOption {

    /**
     * The option sets a connection keeps, one per statement that takes options. resetMsg names the
     * set in messages; resetUsage and resetCompletions are what "reset" takes for it, null and
     * empty for a set with no options.
     */
    public enum StatementOptionType {
        SEARCH("Search", "search", OptionType.WORD, OptionType.SKIP, OptionType.LIMIT, OptionType.PARTOFSPEECH,
               OptionType.MINLENGTH, OptionType.MAXLENGTH),
        COMPLETE("Complete", "complete", OptionType.WORD, OptionType.SKIP, OptionType.LIMIT),
        DEFINE("Define", "define", OptionType.LIMIT, OptionType.PARTOFSPEECH, OptionType.DICTIONARY),
        RELATED("Related", "related", OptionType.LIMIT, OptionType.RELATIONSHIP),
        EXAMPLE("Example", "example", OptionType.LIMIT),
        PHRASE("Phrase", "phrase", OptionType.LIMIT),
        PRONOUNCE("Pronounce", "pronounce", OptionType.LIMIT, OptionType.DICTIONARY),
        FREQUENCY("Frequency", "frequency", OptionType.STARTYEAR, OptionType.ENDYEAR),
        PUNCTUATE("Punctuation", null);

        public final String resetMsg;
        public final String resetUsage;
        public final List<String> resetCompletions;
        private final List<OptionType> allowedOptions;

        StatementOptionType(final String resetMsg, final String resetUsage, final OptionType... allowedOptions) {
            this.resetMsg = resetMsg;
            this.resetUsage = resetUsage;
            this.resetCompletions = (resetUsage == null) ? ImmutableList.<String>of() : ImmutableList.of("reset", resetUsage);
            this.allowedOptions = ImmutableList.copyOf(allowedOptions);
        }
    }

    private final StatementOptionType statementOptionType;
    private final OptionType optionType;
    private final String value;

    public StatementOption(final StatementOptionType statementOptionType, final OptionType optionType, final String value) {
        this.statementOptionType = statementOptionType;
        this.optionType = optionType;
        this.value = value;
    }

    public static List<OptionType> getAllowedOptions(final StatementOptionType type) {
        return type.allowedOptions;
    }

    public OptionType getOptionType() {
        return this.optionType;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Rejects an option its statement does not take, a number option without a number and an
     * unknown dictionary.
     */
    public void validateOption() throws ParserException {
        if (!getAllowedOptions(this.statementOptionType).contains(this.optionType))
            throw new ParserException(this.statementOptionType.resetMsg + " takes no option " + this.optionType.name().toLowerCase());

        if (this.optionType.isNumeric() && !this.value.matches("[0-9]+"))
            throw new ParserException("Invalid number for " + this.optionType.name().toLowerCase() + ": " + this.value);

        if (this.optionType == OptionType.DICTIONARY && !DictionaryType.getCompletions().contains(this.value.toLowerCase()))
            throw new ParserException("Invalid dictionary: " + this.value);
    }

    /**
     * Puts this option in the given set, replacing one of the same OptionType.
     */
    public void updateOptions(final Map<OptionType, StatementOption> options) {
        options.put(this.optionType, this);
    }

    /**
     * The URL argument, such as "skip=20", with the value encoded.
     */
    public String getUrlElem() {
        try {
            return this.optionType.getUrlName() + "=" + URLEncoder.encode(this.value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public String getValueMsg() {
        return this.optionType.getValueMsg(this.value);
    }
}
