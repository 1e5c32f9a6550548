/*
 * Compares two Byte operands with the six equality and relational operators, giving a Boolean.
 * Validation requires both operand types to match Byte.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class ByteCompare
        extends GenericCompare {
    public ByteCompare(final GenericExpr left, final DsjiOperator operator, final GenericExpr right) {
        super(left, operator, right);
    }

    @Override
    public Class<?> validateTypes(final GenericExpr expr)
            throws StatementException {
        return validateArgTypes(Byte.class);
    }

    @Override
    public ObjectWrapper computeExpr()
            throws StatementException {
        // Unboxing to primitive byte means a null value throws NullPointerException. Comparisons
        // are signed, so (byte)0x80, which is -128, is less than 1.
        final byte val0 = (Byte)getValue(0);
        final byte val1 = (Byte)getValue(1);
        final boolean retval;
        switch (getOp()) {
            case EQEQ:
                retval = val0 == val1;
                break;
            case GT:
                retval = val0 > val1;
                break;
            case GTEQ:
                retval = val0 >= val1;
                break;
            case LT:
                retval = val0 < val1;
                break;
            case LTEQ:
                retval = val0 <= val1;
                break;
            case NOTEQ:
                retval = val0 != val1;
                break;
            default:
                throw new StatementException("Invalid operator: " + getOp());
        }
        return ObjectWrapper.create(this, retval);
    }
}
