package com.melrotia.dsji.grammar.literal;

import com.melrotia.polydsl.grammar.StatementException;

public class LongLiteral
        extends GenericLiteral<Long> {
    public LongLiteral(final String value) {
        // Strips one trailing L or l, so "42L" parses as 42. Null text parses as 0.
        super(Long.valueOf((value != null)
                           ? (value.toUpperCase().endsWith("L")) ? value.substring(0, value.length() - 1) : value
                           : "0"));
    }

    @Override
    public Class<?> getExprType()
            throws StatementException {
        return Long.class;
    }
}
