/*
 * Checks a relationship option value against a fixed set of relation kinds, after the checks every
 * option gets.
 */
package com.galveren.stmt.options;

import com.google.common.collect.Lists;
import com.melrotia.polydsl.grammar.ParserException;

import java.util.List;

/**
 * The relationship option of related, whose value is one of RelationshipType.
 */
public class RelationshipOption
        extends StatementOption {

    public enum RelationshipType {
        SYNONYM,
        ANTONYM,
        HYPERNYM,
        HYPONYM,
        EQUIVALENT,
        FORM,
        VARIANT,
        RHYME;

        /**
         * Builds a new list of lowercase names on each call; validateOption uses it as the set of
         * accepted values.
         */
        public static List<String> getCompletions() {
            final List<String> completions = Lists.newArrayList();
            for (RelationshipType type : RelationshipType.values())
                completions.add(type.name().toLowerCase());
            return completions;
        }
    }

    public RelationshipOption(final StatementOptionType statementOptionType, final String value) {
        super(statementOptionType, OptionType.RELATIONSHIP, value);
    }

    @Override
    public void validateOption() throws ParserException {
        // Only RELATED lists RELATIONSHIP among its allowed options, so on define, for example,
        // the base check fails with "takes no option" before the value is examined.
        super.validateOption();
        // The value is lowercased before the lookup: "Synonym" passes, "synonyms" fails.
        if (!RelationshipType.getCompletions().contains(getValue().toLowerCase()))
            throw new ParserException("Invalid relationship: " + getValue());
    }
}
