/*
 * Boolean literal node for the expression grammar, with shared instances for both values.
 */
package com.melrotia.dsji.grammar.literal;

import com.melrotia.polydsl.grammar.StatementException;

public class BooleanLiteral
        extends GenericLiteral<Boolean> {
    public static final BooleanLiteral aTrue = new BooleanLiteral("true");
    public static final BooleanLiteral aFalse = new BooleanLiteral("false");

    public BooleanLiteral(final String value) {
        // Any text other than "true" in some letter case gives false, so "TRUE" is true while
        // "yes" and "1" are false.
        super(value.equalsIgnoreCase("true"));
    }

    @Override
    public Class<?> getExprType()
            throws StatementException {
        return Boolean.class;
    }

}
