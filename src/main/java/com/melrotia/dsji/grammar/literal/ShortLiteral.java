/*
 * Short literal node that wraps an already-parsed Short value and reports Short as its expression
 * type.
 */
package com.melrotia.dsji.grammar.literal;

import com.melrotia.polydsl.grammar.StatementException;

public class ShortLiteral
        extends GenericLiteral<Short> {
    public ShortLiteral(final Short value) {
        super(value);
    }

    @Override
    public Class<?> getExprType()
            throws StatementException {
        return Short.class;
    }
}
