package com.melrotia.polydsl.grammar;

/**
 * A parser rule called by name could not be run, or failed.
 */
public class InvalidGrammarRuleException
        extends RuntimeException {
    private static final long serialVersionUID = 4211372693310551723L;

    public InvalidGrammarRuleException(final String production, final Exception cause) {
        super("Unable to invoke grammar rule " + production + ": " + cause, cause);
    }
}
