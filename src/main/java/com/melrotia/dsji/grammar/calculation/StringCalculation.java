/*
 * Joins a String left operand with the string form of the right operand. A null on either side is
 * rejected with an error naming that operand. Only PLUS is accepted, and the result type is always
 * String.
 */
package com.melrotia.dsji.grammar.calculation;

import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class StringCalculation
        extends GenericCalculation {
    public StringCalculation(final GenericExpr left, final DsjiOperator operator, final GenericExpr right) {
        super(left, operator, right);
    }

    /**
     * Reads the value straight from the given expression and throws, rather than letting null
     * reach the concatenation or the toString call.
     */
    private Object getValueWithCeckForNull(final GenericExpr expr)
            throws StatementException {
        final Object retval = expr.getValue();
        if (retval != null)
            return retval;
        else
            throw new StatementException(String.format("%s is null in String concatenation", expr.getName()));
    }

    @Override
    public ObjectWrapper computeExpr()
            throws StatementException {
        final Object obj0 = getValueWithCeckForNull(getExpr(0));
        final Object obj1 = getValueWithCeckForNull(getExpr(1));
        // The left side is cast, so it must already be a String. The right side may be any object,
        // so "n=" + 5 gives "n=5".
        final String val0 = (String)obj0;
        final String val1 = obj1.toString();
        switch (getOp()) {
            case PLUS:
                final String retval = val0 + val1;
                return ObjectWrapper.create(this, retval);
            default:
                throw new StatementException("Invalid operator: " + getOp());
        }
    }

    @Override
    public Class<?> validateTypes(final GenericExpr expr)
            throws StatementException {
        return String.class;
    }

    @Override
    public Class<?> getExprType()
            throws StatementException {
        return String.class;
    }
}
