/*
 * valueOf is the only way to create one, since the constructor is private. getValueExp yields a
 * JMX double ValueExp.
 */
package com.melrotia.jmxql.literal;

import javax.management.Query;
import javax.management.ValueExp;

/**
 * A decimal literal, held as a double.
 */
public class DoubleLiteral extends GenericLiteral<Double> {

    private DoubleLiteral(final double value) {
        super(value);
    }

    public static DoubleLiteral valueOf(final String str) {
        // Malformed text throws NumberFormatException, and parseDouble also accepts exponent forms
        // such as "1e3".
        return new DoubleLiteral(Double.parseDouble(str));
    }

    @Override
    public ValueExp getValueExp() {
        return Query.value(this.getLiteralValue().doubleValue());
    }
}
