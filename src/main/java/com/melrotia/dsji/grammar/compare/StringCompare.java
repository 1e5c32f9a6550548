/*
 * Compares two String operands for equality or lexicographic order, giving a Boolean. Validation
 * requires both operand types to match String.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class StringCompare
        extends GenericCompare {
    public StringCompare(final GenericExpr left, final DsjiOperator operator, final GenericExpr right) {
        super(left, operator, right);
    }

    @Override
    public Class<?> validateTypes(final GenericExpr expr)
            throws StatementException {
        return validateArgTypes(String.class);
    }

    @Override
    public ObjectWrapper computeExpr()
            throws StatementException {
        // A null left value makes equals and compareTo throw NullPointerException. A null right
        // value gives false for equals and throws for compareTo.
        final String val0 = (String)getValue(0);
        final String val1 = (String)getValue(1);
        final boolean retval;
        switch (getOp()) {
            case EQEQ:
                retval = val0.equals(val1);
                break;
            case NOTEQ:
                retval = !val0.equals(val1);
                break;
            case GT:
                // compareTo orders by UTF-16 code units, so "Z" sorts before "a" and "abc" sorts
                // before "abd".
                retval = val0.compareTo(val1) > 0;
                break;
            case GTEQ:
                retval = val0.compareTo(val1) >= 0;
                break;
            case LT:
                retval = val0.compareTo(val1) < 0;
                break;
            case LTEQ:
                retval = val0.compareTo(val1) <= 0;
                break;
            default:
                throw new StatementException("Invalid operator: " + getOp());
        }
        return ObjectWrapper.create(this, retval);
    }
}
