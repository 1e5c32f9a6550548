package com.melrotia.jmxql.expr;

import com.melrotia.jmxql.AbstractQueryExpr;
import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLException;
import com.melrotia.jmxql.JmxQLOperator;

import java.util.List;

import javax.management.Query;
import javax.management.ValueExp;

/**
 * Arithmetic on two values. For the signs POSITIVE and NEGATIVE the right operand is the zero the
 * parser supplies, so "-x" is evaluated as 0 - x. MOD has no javax.management.Query form.
 */
public class CalculationExpr extends AbstractQueryExpr {

    private final GenericQueryExpr left;
    private final JmxQLOperator op;
    private final GenericQueryExpr right;

    public CalculationExpr(final GenericQueryExpr left, final JmxQLOperator op, final GenericQueryExpr right) {
        super("calculation", null);
        this.left = left;
        this.op = op;
        this.right = right;
    }

    /**
     * Joins the operands from the left, so "1 - 2 + 3" gives ((1 - 2) + 3). exprList holds one
     * more entry than opList; a single operand comes back unwrapped.
     */
    public static GenericQueryExpr getLeftAssocCalculation(final List<GenericQueryExpr> exprList,
                                                           final List<JmxQLOperator> opList) {
        GenericQueryExpr retval = exprList.get(0);
        for (int i = 0; i < opList.size(); i++) {
            retval = new CalculationExpr(retval, opList.get(i), exprList.get(i + 1));
        }
        return retval;
    }

    @Override
    public ValueExp getValueExp()
            throws JmxQLException {
        switch (this.op) {
            case PLUS:
                return Query.plus(this.left.getValueExp(), this.right.getValueExp());
            case MINUS:
                return Query.minus(this.left.getValueExp(), this.right.getValueExp());
            case MULT:
                return Query.times(this.left.getValueExp(), this.right.getValueExp());
            case DIV:
                return Query.div(this.left.getValueExp(), this.right.getValueExp());
            case POSITIVE:
                return Query.plus(this.right.getValueExp(), this.left.getValueExp());
            case NEGATIVE:
                return Query.minus(this.right.getValueExp(), this.left.getValueExp());
            default:
                throw new JmxQLException("No JMX query form for operator " + this.op.getSymbol() + " in: " + this);
        }
    }

    @Override
    public String toString() {
        if (this.op == JmxQLOperator.POSITIVE || this.op == JmxQLOperator.NEGATIVE) {
            return this.op.getSymbol() + this.left;
        }
        return String.format("%s %s %s", this.left, this.op.getSymbol(), this.right);
    }
}
