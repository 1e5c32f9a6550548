/*
 * Tests two operands of any type for identity, giving a Boolean. Only EQEQ and NOTEQ are
 * supported.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class ObjectCompare
        extends GenericCompare {
    public ObjectCompare(final GenericExpr left, final DsjiOperator operator, final GenericExpr right) {
        super(left, operator, right);
    }

    @Override
    public Class<?> validateTypes(final GenericExpr expr)
            throws StatementException {
        return validateArgTypes(Object.class);
    }

    @Override
    public ObjectWrapper computeExpr()
            throws StatementException {
        final boolean retval;
        switch (getOp()) {
            case EQEQ:
                final Object val0 = getValue(0);
                final Object val1 = getValue(1);
                // == compares references, not equals, so two distinct objects with the same
                // contents are unequal. Two nulls compare equal.
                retval = val0 == val1;
                break;
            case NOTEQ:
                final Object val2 = getValue(0);
                final Object val3 = getValue(1);
                retval = val2 != val3;
                break;
            default:
                throw new StatementException("Invalid operator: " + getOp());
        }
        return ObjectWrapper.create(this, retval);
    }

}
