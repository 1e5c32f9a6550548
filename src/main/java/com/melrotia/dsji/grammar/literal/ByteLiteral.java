/*
 * Byte literal node that wraps an already-parsed Byte value and reports Byte as its expression
 * type.
 */
package com.melrotia.dsji.grammar.literal;

import com.melrotia.polydsl.grammar.StatementException;

public class ByteLiteral
        extends GenericLiteral<Byte> {
    public ByteLiteral(final Byte value) {
        super(value);
    }

    @Override
    public Class<?> getExprType()
            throws StatementException {
        return Byte.class;
    }
}
