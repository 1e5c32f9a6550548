/*
 * Long literal node that parses lexer text, with an optional L suffix, into a Long.
 */
package com.melrotia.dsji.grammar.literal;

import com.melrotia.polydsl.grammar.DslLexerRecognitionException;
import com.melrotia.polydsl.grammar.StatementException;

public class LongLiteral
        extends GenericLiteral<Long> {
    public LongLiteral(final String value) {
        // One trailing l or L is stripped before parsing, so "42L" and "-5l" become 42 and -5;
        // null text is parsed as "0", giving 0.
        super(parse((value != null)
                    ? (value.toUpperCase().endsWith("L")) ? value.substring(0, value.length() - 1) : value
                    : "0"));
    }

    /**
     * Text out of the long range throws DslLexerRecognitionException, which the grammar reports
     * as a syntax error.
     */
    private static Long parse(final String value) {
        try {
            return Long.valueOf(value);
        }
        catch (final NumberFormatException e) {
            // The message shows the text after the suffix was removed, so an out-of-range
            // "99999999999999999999L" is reported without its L.
            throw new DslLexerRecognitionException(null, "Invalid long literal: " + value);
        }
    }

    @Override
    public Class<?> getExprType()
            throws StatementException {
        return Long.class;
    }
}
