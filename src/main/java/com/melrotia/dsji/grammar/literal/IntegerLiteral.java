package com.melrotia.dsji.grammar.literal;

import com.melrotia.polydsl.grammar.DslLexerRecognitionException;
import com.melrotia.polydsl.grammar.StatementException;

public class IntegerLiteral
        extends GenericLiteral<Integer> {
    /**
     * Text that is not a decimal int, such as "12L" or "3000000000", throws
     * DslLexerRecognitionException, which the grammar reports as a syntax error.
     */
    public IntegerLiteral(final String value) {
        super(parse(value));
    }

    private static Integer parse(final String value) {
        try {
            return Integer.valueOf(value);
        }
        catch (final NumberFormatException e) {
            throw new DslLexerRecognitionException(null, "Invalid int literal: " + value);
        }
    }

    public IntegerLiteral(final Integer value) {
        super(value);
    }

    @Override
    public Class<?> getExprType()
            throws StatementException {
        return Integer.class;
    }
}
