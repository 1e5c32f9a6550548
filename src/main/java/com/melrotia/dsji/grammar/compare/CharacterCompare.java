/*
 * Compares two Character operands for equality and ordering, giving a Boolean. Validation requires
 * both operand types to match Character.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class CharacterCompare
        extends GenericCompare {
    public CharacterCompare(final GenericExpr left, final DsjiOperator operator, final GenericExpr right) {
        super(left, operator, right);
    }

    @Override
    public Class<?> validateTypes(final GenericExpr expr)
            throws StatementException {
        return validateArgTypes(Character.class);
    }

    @Override
    public ObjectWrapper computeExpr()
            throws StatementException {
        final Character val0 = (Character)getValue(0);
        final Character val1 = (Character)getValue(1);
        final boolean retval;
        switch (getOp()) {
            case EQEQ:
                // equals compares the boxed char values rather than references, so two separately
                // boxed 'x' values are equal.
                retval = val0.equals(val1);
                break;
            case NOTEQ:
                retval = !val0.equals(val1);
                break;
            case GT:
                // compareTo orders by numeric char code and is case-sensitive, so 'a' (97) is
                // greater than 'B' (66).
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
