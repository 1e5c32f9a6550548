/*
 * Negates a condition by passing NOT to the base class and wrapping the inner QueryExp with
 * applyNot.
 */
package com.melrotia.jmxql.expr;

import com.melrotia.jmxql.AbstractQueryExpr;
import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLException;
import com.melrotia.jmxql.JmxQLOperator;

import javax.management.QueryExp;

/**
 * Negates a condition.
 */
public class NotExpr extends AbstractQueryExpr {

    private final GenericQueryExpr expr;

    public NotExpr(final GenericQueryExpr expr) {
        super("not", JmxQLOperator.NOT);
        this.expr = expr;
    }

    @Override
    public QueryExp getQueryExp()
            throws JmxQLException {
        // Only the inner expression's condition form is used here, never its value form.
        return this.applyNot(this.expr.getQueryExp());
    }

    @Override
    public String toString() {
        // The base-class helper builds the text from the inner expression's text, as it does for
        // the keywords in InstanceOfExpr and StringMatchStatement.
        return this.getNotStr(this.expr.toString());
    }
}
