/*
 * Base for literal query expressions that hold one typed value, fixed at construction.
 */
package com.melrotia.jmxql.literal;

import com.melrotia.jmxql.AbstractQueryExpr;

public abstract class GenericLiteral<T> extends AbstractQueryExpr {
    private final T value;

    public GenericLiteral(final T value) {
        super("literal", null);
        this.value = value;
    }

    public T getLiteralValue() {
        return this.value;
    }

    @Override
    public String toString() {
        // Concatenating with an empty string turns a null value into the text "null".
        return "" + this.getLiteralValue();
    }
}
