package com.melrotia.jmxql.literal;

import javax.management.Query;
import javax.management.ValueExp;

/**
 * A string literal; the lexer has already removed the quotes and decoded the escapes.
 */
public class StringLiteral extends GenericLiteral<String> {

    public StringLiteral(final String value) {
        super(value);
    }

    @Override
    public ValueExp getValueExp() {
        return Query.value(this.getLiteralValue());
    }

    @Override
    public String toString() {
        return "'" + this.getLiteralValue() + "'";
    }
}
