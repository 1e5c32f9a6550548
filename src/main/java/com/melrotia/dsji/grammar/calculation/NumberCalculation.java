/*
 * Evaluates numeric operators with integer or floating-point arithmetic, chosen by useDecimal, and
 * passes the raw result through getValueWithCast before wrapping it. Both operands are read and
 * checked as numbers before the switch runs, including for unary and increment operators. The
 * reported expression type is the general Number class.
 */
package com.melrotia.dsji.grammar.calculation;

import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class NumberCalculation
        extends GenericCalculation {
    public NumberCalculation(final GenericExpr left, final DsjiOperator operator, final GenericExpr right) {
        super(left, operator, right);
    }

    /**
     * Returned by getExprType and reset to Number.class by each validateTypes call.
     */
    Class<?> highestRankClass = Number.class;

    @Override
    public Class<?> validateTypes(final GenericExpr expr)
            throws StatementException {
        this.highestRankClass = Number.class;
        return this.highestRankClass;
    }

    @Override
    public Class<?> getExprType()
            throws StatementException {
        return this.highestRankClass;
    }

    @Override
    public ObjectWrapper computeExpr()
            throws StatementException {
        final Object obj0 = getValue(0);
        final Object obj1 = getValue(1);
        validateNumericArgTypes(obj0, obj1);

        if (!useDecimal()) {
            // longValue drops any fraction, so 7.9 becomes 7 on this path.
            final long val0 = ((Number)obj0).longValue();
            final long val1 = ((Number)obj1).longValue();
            long result;
            switch (getOp()) {
                case PLUS:
                    // Long arithmetic wraps on overflow, so Long.MAX_VALUE + 1 gives
                    // Long.MIN_VALUE.
                    result = val0 + val1;
                    break;
                case MINUS:
                    result = val0 - val1;
                    break;
                case MULT:
                    result = val0 * val1;
                    break;
                case DIV:
                    // Integer division truncates toward zero, so -7 / 2 is -3, and a zero divisor
                    // throws ArithmeticException.
                    result = val0 / val1;
                    break;
                case MOD:
                    // The remainder takes the sign of the dividend, so -7 % 2 is -1.
                    result = val0 % val1;
                    break;
                case NEGATIVE:
                    // Negating Long.MIN_VALUE overflows back to Long.MIN_VALUE.
                    result = val0 * -1;
                    break;
                case POSITIVE:
                    result = val0;
                    break;
                // Pre and post forms both return the operand plus one; this method writes nothing
                // back to the operand.
                case PREINC:
                case POSTINC:
                    result = val0 + 1;
                    break;
                case PREDEC:
                case POSTDEC:
                    result = val0 - 1;
                    break;
                default:
                    throw new StatementException("Invalid operator: " + getOp());
            }
            final Object retval = getValueWithCast(result);
            return ObjectWrapper.create(this, retval);
        }
        else {
            final double val0 = ((Number)obj0).doubleValue();
            final double val1 = ((Number)obj1).doubleValue();
            double result;
            switch (getOp()) {
                case PLUS:
                    result = val0 + val1;
                    break;
                case MINUS:
                    result = val0 - val1;
                    break;
                case MULT:
                    result = val0 * val1;
                    break;
                case DIV:
                    // Floating division by zero does not throw: 1.0 / 0 gives Infinity and 0.0 / 0
                    // gives NaN.
                    result = val0 / val1;
                    break;
                case MOD:
                    // The floating remainder also keeps the dividend's sign, so 7.5 % 2 is 1.5 and
                    // -7.5 % 2 is -1.5.
                    result = val0 % val1;
                    break;
                case NEGATIVE:
                    result = val0 * -1;
                    break;
                case POSITIVE:
                    result = val0;
                    break;
                case PREINC:
                case POSTINC:
                    result = val0 + 1;
                    break;
                case PREDEC:
                case POSTDEC:
                    result = val0 - 1;
                    break;
                default:
                    throw new StatementException("Invalid operator: " + getOp());
            }
            final Object retval = getValueWithCast(result);
            return ObjectWrapper.create(this, retval);
        }
    }
}
