/*
 * Checks a partofspeech option value against a fixed set of parts of speech, after the checks
 * every option gets.
 */
package com.galveren.stmt.options;

import com.google.common.collect.Lists;
import com.melrotia.polydsl.grammar.ParserException;

import java.util.List;

/**
 * The partofspeech option, whose value is one of PartOfSpeechType.
 */
public class PartOfSpeechOption
        extends StatementOption {

    public enum PartOfSpeechType {
        NOUN,
        VERB,
        ADJECTIVE,
        ADVERB,
        PRONOUN,
        PREPOSITION,
        CONJUNCTION,
        INTERJECTION;

        /**
         * Builds a new list of lowercase names on each call; validateOption uses it as the set of
         * accepted values.
         */
        public static List<String> getCompletions() {
            final List<String> completions = Lists.newArrayList();
            for (PartOfSpeechType type : PartOfSpeechType.values())
                completions.add(type.name().toLowerCase());
            return completions;
        }
    }

    public PartOfSpeechOption(final StatementOptionType statementOptionType, final String value) {
        super(statementOptionType, OptionType.PARTOFSPEECH, value);
    }

    @Override
    public void validateOption() throws ParserException {
        // The base check runs first, so a statement that does not take partofspeech fails with
        // "takes no option" before the value is looked at.
        super.validateOption();
        // The match ignores case because the value is lowercased and compared with lowercase
        // names: "Verb" passes, "verbs" fails.
        if (!PartOfSpeechType.getCompletions().contains(getValue().toLowerCase()))
            throw new ParserException("Invalid part of speech: " + getValue());
    }
}
