/*
 * Represents a JmxQL in-list test as a JMX query. The tested expression is kept here, while the
 * list goes to the base class. getQueryExp turns each of them into a ValueExp, builds Query.in,
 * and passes the result through the base class's applyNot.
 */
package com.melrotia.jmxql.expr;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.melrotia.jmxql.AbstractQueryExpr;
import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLException;
import com.melrotia.jmxql.JmxQLOperator;

import java.util.List;

import javax.management.Query;
import javax.management.QueryExp;
import javax.management.ValueExp;

public class InStatement extends AbstractQueryExpr implements GenericQueryExpr {

    private final GenericQueryExpr expr;

    public InStatement(final JmxQLOperator not, final GenericQueryExpr expr, final List<GenericQueryExpr> exprList) {
        super("in stmt", not, exprList);
        this.expr = expr;
    }

    @Override
    public QueryExp getQueryExp()
            throws JmxQLException {

        // Values keep list order, so the array given to Query.in matches the written order.
        final List<ValueExp> valueExpList = Lists.newArrayList();

        for (final GenericQueryExpr expr : getExprList()) {
            valueExpList.add(expr.getValueExp());
        }

        final QueryExp retval = Query.in(this.expr.getValueExp(),
                                         valueExpList.toArray(new ValueExp[valueExpList.size()]));
        return this.applyNot(retval);
    }

    @Override
    public String toString() {
        final List<String> strList = Lists.newArrayList();
        for (GenericQueryExpr expr : getExprList()) {
            strList.add(expr.toString());
        }
        // Joins the items with a comma and a space, so the items x and y render as (x, y) after
        // the tested expression and getNotStr's text.
        return String.format("%s %s (%s)", this.expr, this.getNotStr("in"), Joiner.on(", ").join(strList));
    }
}
