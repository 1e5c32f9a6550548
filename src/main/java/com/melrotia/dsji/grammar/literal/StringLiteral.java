package com.melrotia.dsji.grammar.literal;

import com.melrotia.polydsl.grammar.StatementException;

import org.apache.commons.text.StringEscapeUtils;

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
        // Quotes, backslashes and control characters are escaped, so the text lexes back to the
        // same value.
        return "\"" + StringEscapeUtils.escapeJava(getLiteralValue()) + "\"";
    }
}
