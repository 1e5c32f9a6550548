/*
 * Turns a parsed condition into a javax.management QueryExp. The parser's operand and operator
 * lists become a left-nested chain of CompareExpr nodes through getLeftAssocBooleanCompare.
 * getQueryExp then recurses into that tree: AND and OR ask both sides for a QueryExp, while the
 * six comparisons ask both sides for a ValueExp. toString rebuilds the infix text from the
 * operands' own text.
 */
package com.melrotia.jmxql.expr;

import com.melrotia.jmxql.AbstractQueryExpr;
import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLException;
import com.melrotia.jmxql.JmxQLOperator;

import java.util.List;

import javax.management.Query;
import javax.management.QueryExp;

/**
 * A condition: AND or OR of two conditions, or a comparison of two values.
 */
public class CompareExpr extends AbstractQueryExpr {

    private final GenericQueryExpr left;
    private final JmxQLOperator op;
    private final GenericQueryExpr right;

    public CompareExpr(final GenericQueryExpr left, final JmxQLOperator op, final GenericQueryExpr right) {
        super("comparison", null);
        this.left = left;
        this.op = op;
        this.right = right;
    }

    /**
     * Joins the operands from the left, so "a or b or c" gives ((a or b) or c). exprList holds one
     * more entry than opList; a single operand comes back unwrapped.
     */
    public static GenericQueryExpr getLeftAssocBooleanCompare(final List<GenericQueryExpr> exprList,
                                                              final List<JmxQLOperator> opList) {
        // An empty opList skips the loop and returns exprList.get(0) as it is, while an empty
        // exprList throws. For example, exprs [a, b, c] with ops [OR, AND] give (a OR b) at i=0
        // and ((a OR b) AND c) at i=1.
        GenericQueryExpr retval = exprList.get(0);
        for (int i = 0; i < opList.size(); i++) {
            retval = new CompareExpr(retval, opList.get(i), exprList.get(i + 1));
        }
        return retval;
    }

    @Override
    public QueryExp getQueryExp()
            throws JmxQLException {
        switch (this.op) {
            case AND:
                // AND and OR combine two conditions, so they call getQueryExp on both sides,
                // whereas each comparison below calls getValueExp.
                return Query.and(this.left.getQueryExp(), this.right.getQueryExp());
            case OR:
                return Query.or(this.left.getQueryExp(), this.right.getQueryExp());
            case EQ:
                return Query.eq(this.left.getValueExp(), this.right.getValueExp());
            case NOTEQ:
                // Query has no not-equal form, so this is built as the negation of eq.
                return Query.not(Query.eq(this.left.getValueExp(), this.right.getValueExp()));
            case GT:
                return Query.gt(this.left.getValueExp(), this.right.getValueExp());
            case GTEQ:
                return Query.geq(this.left.getValueExp(), this.right.getValueExp());
            case LT:
                return Query.lt(this.left.getValueExp(), this.right.getValueExp());
            case LTEQ:
                return Query.leq(this.left.getValueExp(), this.right.getValueExp());
            default:
                // Any other operator, such as PLUS, ends up here. The message names the operator,
                // not this expression.
                throw new JmxQLException("Not a comparison operator: " + this.op);
        }
    }

    @Override
    public String toString() {
        return String.format("%s %s %s", this.left, this.op.getSymbol(), this.right);
    }
}
