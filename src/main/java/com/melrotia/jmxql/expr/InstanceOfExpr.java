/*
 * Builds a JMX isInstanceOf test from a string expression. The optional NOT is handed to the base
 * class and applied through applyNot.
 */
package com.melrotia.jmxql.expr;

import com.melrotia.jmxql.AbstractQueryExpr;
import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLException;
import com.melrotia.jmxql.JmxQLOperator;

import javax.management.Query;
import javax.management.QueryExp;
import javax.management.StringValueExp;
import javax.management.ValueExp;

/**
 * Tests that the MBean is an instance of the class named by a string expression.
 */
public class InstanceOfExpr extends AbstractQueryExpr {

    private final GenericQueryExpr expr;

    public InstanceOfExpr(final JmxQLOperator not, final GenericQueryExpr expr) {
        super("instanceof", not);
        this.expr = expr;
    }

    @Override
    public QueryExp getQueryExp()
            throws JmxQLException {
        // The operand must evaluate to a StringValueExp, which a StringLiteral yields through
        // Query.value(String). An attribute or a number is rejected here, before any query is
        // built.
        final ValueExp className = this.expr.getValueExp();
        if (!(className instanceof StringValueExp)) {
            throw new JmxQLException("instanceof needs a class name string: " + this);
        }
        return this.applyNot(Query.isInstanceOf((StringValueExp) className));
    }

    @Override
    public String toString() {
        return String.format("%s %s", this.getNotStr("instanceof"), this.expr);
    }
}
