package com.galveren.stmt.options;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * The options the Wordnik calls take. Each is typed as its lowercase name, as in "skip=20", and
 * sent to the server under its URL name.
 */
public enum OptionType {
    WORD("word", null, false, true),
    SKIP("skip", "0", true, false),
    LIMIT("limit", "10", true, false),
    PARTOFSPEECH("partOfSpeech", null, false, true),
    MINLENGTH("minLength", null, true, true),
    MAXLENGTH("maxLength", null, true, true),
    DICTIONARY("sourceDictionary", null, false, false),
    RELATIONSHIP("relationshipType", null, false, false),
    STARTYEAR("startYear", null, true, false),
    ENDYEAR("endYear", null, true, false);

    private final String urlName;
    private final String defaultValue;
    private final boolean numeric;
    private final boolean updateResetsSkip;

    OptionType(final String urlName, final String defaultValue, final boolean numeric, final boolean updateResetsSkip) {
        this.urlName = urlName;
        this.defaultValue = defaultValue;
        this.numeric = numeric;
        this.updateResetsSkip = updateResetsSkip;
    }

    String getUrlName() {
        return this.urlName;
    }

    boolean isNumeric() {
        return this.numeric;
    }

    /**
     * True for the options that change which results there are, so paging starts again.
     */
    public boolean isUpdateResetsSkip() {
        return this.updateResetsSkip;
    }

    /**
     * The value the server assumes when the option is not sent, or null when it assumes none.
     */
    public String getDefaultValue() {
        return this.defaultValue;
    }

    /**
     * "limit=10" for a value, null for none.
     */
    public String getValueMsg(final String value) {
        return (value == null) ? null : this.name().toLowerCase() + "=" + value;
    }

    public static List<String> getCompletions() {
        final List<String> completions = Lists.newArrayList();
        for (OptionType type : OptionType.values())
            completions.add(type.name().toLowerCase());
        return completions;
    }
}
