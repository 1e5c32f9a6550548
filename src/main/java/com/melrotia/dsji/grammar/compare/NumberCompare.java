/*
 * Compares two numeric operands with equality and relational operators, giving a Boolean. It uses
 * long or double comparison according to useDecimal. Both operands are read and checked as numbers
 * before either branch runs.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class NumberCompare
        extends GenericCompare {
    public NumberCompare(final GenericExpr left, final DsjiOperator operator, final GenericExpr right) {
        super(left, operator, right);
    }

    @Override
    public Class<?> validateTypes(final GenericExpr expr)
            throws StatementException {
        return validateArgTypes(Number.class);
    }

    @Override
    public ObjectWrapper computeExpr()
            throws StatementException {
        final Object obj0 = getValue(0);
        final Object obj1 = getValue(1);
        validateNumericArgTypes(obj0, obj1);

        if (!useDecimal()) {
            // longValue drops fractions, so 2.9 and 2.1 both become 2 and compare equal on this
            // path.
            final long val0 = ((Number)obj0).longValue();
            final long val1 = ((Number)obj1).longValue();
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
        else {
            // Converting to double can lose precision for longs above 2^53, so 2^53 and 2^53 + 1
            // compare equal here.
            final double val0 = ((Number)obj0).doubleValue();
            final double val1 = ((Number)obj1).doubleValue();
            final boolean retval;
            switch (getOp()) {
                case EQEQ:
                    // If either side is NaN, every operator in this switch gives false except
                    // NOTEQ, which gives true.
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
}
