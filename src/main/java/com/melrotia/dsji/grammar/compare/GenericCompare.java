/*
 * Base for comparison nodes. It holds the operator next to the two operands kept by the parent,
 * always reports Boolean as its result type, and offers a shared check that both operand types fit
 * a required class.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.expr.ExprWithDelegate;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public abstract class GenericCompare
        extends ExprWithDelegate {
    private final DsjiOperator op;

    protected GenericCompare(final GenericExpr left, final DsjiOperator op, final GenericExpr right) {
        super(left, right);
        this.op = op;
    }

    protected DsjiOperator getOp() {
        return this.op;
    }

    /**
     * Fails through validateClassMatch when the operand types do not fit clazz. On success it
     * returns the comparison's own type, Boolean.
     */
    protected Class<?> validateArgTypes(final Class<?> clazz)
            throws StatementException {
        final Class<?> type0 = getExpr(0).getExprType();
        final Class<?> type1 = getExpr(1).getExprType();

        validateClassMatch(clazz, type0, type1);
        return Boolean.class;
    }

    @Override
    public Class<?> getExprType()
            throws StatementException {
        return Boolean.class;
    }

    @Override
    public String toString() {
        // Always prints in binary form, as "left op right".
        return String.format("%s %s %s", getExpr(0), getOp(), getExpr(1));
    }
}
