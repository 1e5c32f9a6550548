package com.melrotia.jmxql.literal;

/**
 * The shared null literal. javax.management.Query has no null value, so it is neither a value
 * nor a condition.
 */
public class NullLiteral extends GenericLiteral<Object> {

    public static final NullLiteral aNull = new NullLiteral();

    private NullLiteral() {
        super(null);
    }
}
