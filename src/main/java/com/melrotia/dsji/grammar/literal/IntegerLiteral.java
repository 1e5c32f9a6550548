package com.melrotia.dsji.grammar.literal;

import com.melrotia.polydsl.grammar.StatementException;

public class IntegerLiteral
        extends GenericLiteral<Integer> {
    /**
     * Throws NumberFormatException for text that is not a decimal int, such as "12L" or
     * "3000000000".
     */
    public IntegerLiteral(final String value) {
        super(Integer.valueOf(value));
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
