/*
 * Evaluates logical OR, logical AND, and equality of two Boolean operands into a Boolean result.
 * Validation requires both operand types to match Boolean. A static helper folds chained operands
 * into a left-leaning tree of these nodes.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

public class BooleanCompare
        extends GenericCompare {
    public BooleanCompare(final GenericExpr left, final DsjiOperator operator, final GenericExpr right) {
        super(left, operator, right);
    }

    @Override
    public Class<?> validateTypes(final GenericExpr expr)
            throws StatementException {
        return validateArgTypes(Boolean.class);
    }

    @Override
    public ObjectWrapper computeExpr()
            throws StatementException {
        final boolean retval;
        switch (getOp()) {
            case OR:
                // Java's || and && short-circuit, so the right operand is not evaluated when the
                // left one already decides the result. A null value fails on unboxing with
                // NullPointerException.
                retval = (boolean)getValue(0) || (boolean)getValue(1);
                break;
            case AND:
                retval = (boolean)getValue(0) && (boolean)getValue(1);
                break;
            case EQEQ:
                // Both sides are always evaluated for the equality tests.
                final boolean val0 = (boolean)getValue(0);
                final boolean val1 = (boolean)getValue(1);
                retval = val0 == val1;
                break;
            case NOTEQ:
                final boolean val2 = (boolean)getValue(0);
                final boolean val3 = (boolean)getValue(1);
                retval = val2 != val3;
                break;
            default:
                throw new StatementException("Invalid operator: " + getOp());
        }
        return ObjectWrapper.create(this, retval);
    }

    /**
     * Needs exprList to be one element longer than opList. For example, a AND b OR c becomes ((a
     * AND b) OR c), since operators apply strictly left to right with no precedence between AND
     * and OR.
     */
    public static GenericExpr getLeftAssocBooleanCompare(final List<GenericExpr> exprList, final List<DsjiOperator> opList) {

        if (exprList.size() == 1)
            return exprList.get(0);

        GenericExpr root = new BooleanCompare(exprList.get(0), opList.get(0), exprList.get(1));

        for (int i = 1; i < opList.size(); i++)
            root = new BooleanCompare(root, opList.get(i), exprList.get(i + 1));

        return root;
    }
}
