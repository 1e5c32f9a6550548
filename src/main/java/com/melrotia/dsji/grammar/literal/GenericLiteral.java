/*
 * Base for literal expression nodes: each holds one value fixed at construction, and evaluation
 * wraps that value without any delegate. Subclasses supply getExprType, which validateTypes
 * returns as is unless a subclass adds checks before calling it.
 */
package com.melrotia.dsji.grammar.literal;

import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.ExprWithoutDelegate;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.grammar.UnsupportedTypeException;

public abstract class GenericLiteral<T>
        extends ExprWithoutDelegate {
    private final T value;

    public GenericLiteral(final T o) {
        super("literal");
        value = o;
    }

    @Override
    public ObjectWrapper computeExpr()
            throws UnsupportedTypeException {
        return ObjectWrapper.create(this, getLiteralValue());
    }

    public T getLiteralValue() {
        return value;
    }

    @Override
    public Class<?> validateTypes(final GenericExpr parentExpr)
            throws StatementException {
        return getExprType();
    }

    @Override
    public String toString() {
        // String concatenation prints a null value as "null" instead of throwing.
        return "" + getLiteralValue();
    }
}
