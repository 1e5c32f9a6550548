package com.melrotia.dsji.grammar.literal;

import com.melrotia.polydsl.grammar.StatementException;

public class StringLiteral
        extends GenericLiteral<String> {
    public StringLiteral(final String value) {
        super(value);
    }

    @Override
    public Class<?> getExprType()
            throws StatementException {
        return String.class;
    }

    @Override
    public String toString() {
        // The content is wrapped in double quotes as it stands. Embedded quotes are not escaped.
        return "\"" + getLiteralValue() + "\"";
    }
}
