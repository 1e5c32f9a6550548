package com.galveren.stmt.options;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * The source dictionaries a definition or pronunciation comes from, the values of the dictionary
 * option.
 */
public enum DictionaryType {
    AHD,
    CENTURY,
    CMU,
    WEBSTER,
    WIKTIONARY,
    WORDNET;

    public static List<String> getCompletions() {
        final List<String> completions = Lists.newArrayList();
        for (DictionaryType type : DictionaryType.values())
            completions.add(type.name().toLowerCase());
        return completions;
    }
}
