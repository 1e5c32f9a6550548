/*
 * Delegates both getQueryExp and getValueExp to the enclosed expression. So "(a > 1)" serves as a
 * condition and "(x + 1)" as a value, and the parentheses affect only grouping and text.
 */
package com.melrotia.jmxql.expr;

import com.melrotia.jmxql.AbstractQueryExpr;
import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLException;

import javax.management.QueryExp;
import javax.management.ValueExp;

/**
 * A parenthesised expression; it stands for whatever it encloses.
 */
public class ParenExpr extends AbstractQueryExpr {

    private final GenericQueryExpr expr;

    public ParenExpr(final GenericQueryExpr expr) {
        super("parentheses", null);
        this.expr = expr;
    }

    @Override
    public QueryExp getQueryExp()
            throws JmxQLException {
        return this.expr.getQueryExp();
    }

    @Override
    public ValueExp getValueExp()
            throws JmxQLException {
        return this.expr.getValueExp();
    }

    @Override
    public String toString() {
        // Restoring the parentheses keeps grouping visible when the tree is printed again, e.g.
        // "(1 + 2) * 3".
        return "(" + this.expr + ")";
    }
}
