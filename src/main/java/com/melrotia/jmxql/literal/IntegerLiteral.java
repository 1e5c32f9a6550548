package com.melrotia.jmxql.literal;

import javax.management.Query;
import javax.management.ValueExp;

/**
 * An int literal. The text form fails with NumberFormatException when out of int range.
 */
public class IntegerLiteral extends GenericLiteral<Integer> {

    public IntegerLiteral(final String str) {
        this(Integer.parseInt(str));
    }

    public IntegerLiteral(final int value) {
        super(value);
    }

    @Override
    public ValueExp getValueExp() {
        return Query.value(this.getLiteralValue().intValue());
    }
}
