/*
 * Keeps a grammar and three rule names chosen by the caller and exposes them to test code.
 * parseString forwards a rule name and input to the grammar's invokeRule and returns the result as
 * a plain Object for the caller to cast.
 */
package com.melrotia.polydsl.util;

import com.melrotia.polydsl.grammar.DslGrammar;

/**
 * Test helper base: runs a grammar's rules by name on a string. Its checks throw AssertionError,
 * so it needs no test library at run time.
 */
public class DslTestSupport {
    private final DslGrammar grammar;
    private final String singleStatementEOFRule;
    private final String singleStatementRule;
    private final String exprRule;

    public DslTestSupport(final DslGrammar grammar,
                          final String singleStatementEOFRule,
                          final String singleStatementRule,
                          final String exprRule) {
        this.grammar = grammar;
        this.singleStatementEOFRule = singleStatementEOFRule;
        this.singleStatementRule = singleStatementRule;
        this.exprRule = exprRule;
    }

    public String getSingleStatementEOFRule() {
        return singleStatementEOFRule;
    }

    public String getSingleStatementRule() {
        return singleStatementRule;
    }

    public String getExprRule() {
        return exprRule;
    }

    /**
     * appendEOF is passed through to invokeRule unchanged.
     */
    public Object parseString(final String rule, final String input, final boolean appendEOF) {
        return grammar.invokeRule(rule, input, appendEOF);
    }

    public static void assertTrue(final boolean condition) {
        if (!condition)
            throw new AssertionError("expected true");
    }

    public static void assertFalse(final boolean condition) {
        // assertFalse reuses assertTrue, so both report "expected true" when they fail.
        assertTrue(!condition);
    }
}
