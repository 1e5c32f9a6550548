/*
 * Literal node for a Double value. Its expression type is always Double.
 */
package com.melrotia.dsji.grammar.literal;

import com.melrotia.polydsl.grammar.StatementException;

public class DoubleLiteral
        extends GenericLiteral<Double> {
    public DoubleLiteral(final Double value) {
        super(value);
    }

    /**
     * Parses decimal text such as "1.", "1.5" or ".5".
     */
    public static DoubleLiteral valueOf(final String value) {
        // Text that Double.valueOf rejects raises NumberFormatException.
        return new DoubleLiteral(Double.valueOf(value));
    }

    @Override
    public Class<?> getExprType()
            throws StatementException {
        // The type is fixed and does not depend on the value.
        return Double.class;
    }
}
