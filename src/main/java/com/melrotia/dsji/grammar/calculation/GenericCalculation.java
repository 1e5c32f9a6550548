/*
 * Base for arithmetic nodes. It holds the operator next to the left and right operands kept by the
 * parent, and renders the node as text according to the operator's arity.
 */
package com.melrotia.dsji.grammar.calculation;

import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.expr.ExprWithDelegate;
import com.melrotia.dsji.grammar.expr.GenericExpr;

public abstract class GenericCalculation
        extends ExprWithDelegate {
    private final DsjiOperator op;

    protected GenericCalculation(final GenericExpr left, final DsjiOperator op, final GenericExpr right) {
        super(left, right);
        this.op = op;
    }

    protected DsjiOperator getOp() {
        return this.op;
    }

    @Override
    public String toString() {
        // Prefix unary operators print before the operand, as in -x. Postfix ones print after it,
        // as in x++. Every other operator prints as "a op b" with spaces.
        if (getOp() == DsjiOperator.NEGATIVE || getOp() == DsjiOperator.POSITIVE ||
            getOp() == DsjiOperator.PREDEC || getOp() == DsjiOperator.PREINC)
            return "" + getOp() + getExpr(0);
        else if (getOp() == DsjiOperator.POSTDEC || getOp() == DsjiOperator.POSTINC)
            return "" + getExpr(0) + getOp();
        else
            return "" + getExpr(0) + " " + getOp() + " " + getExpr(1);
    }
}
