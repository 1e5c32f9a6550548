/*
 * Null literal whose value is null and whose declared expression type is Object.
 */
package com.melrotia.dsji.grammar.literal;

import com.melrotia.polydsl.grammar.StatementException;

public class NullLiteral
        extends GenericLiteral<Object> {
    public static final NullLiteral aNull = new NullLiteral();

    /**
     * Private, so aNull is the only instance created from outside this class.
     */
    private NullLiteral() {
        super(null);
    }

    @Override
    public Class<?> getExprType()
            throws StatementException {
        return Object.class;
    }

    @Override
    public String toString() {
        return "null";
    }
}
