/*
 * Adds two Character operands as their numeric char codes and gives an Integer. PLUS is the only
 * operator accepted, and the type hooks report fixed classes without looking at the operands.
 */
package com.melrotia.dsji.grammar.calculation;

import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class CharacterCalculation
        extends GenericCalculation {
    public CharacterCalculation(final GenericExpr left, final DsjiOperator operator, final GenericExpr right) {
        super(left, operator, right);
    }

    @Override
    public ObjectWrapper computeExpr()
            throws StatementException {
        final Character val0 = (Character)getValue(0);
        final Character val1 = (Character)getValue(1);
        switch (getOp()) {
            case PLUS:
                // Casting the left side to int makes Java add the two numerically instead of
                // joining them as text, so 'a' + 'b' yields 97 + 98 = 195.
                return ObjectWrapper.create(this, (int)val0 + val1);
            default:
                throw new StatementException("Invalid operator: " + getOp());
        }
    }

    @Override
    public Class<?> validateTypes(final GenericExpr expr)
            throws StatementException {
        return Character.class;
    }

    @Override
    public Class<?> getExprType()
            throws StatementException {
        // Adding two chars in Java produces an int, so the reported type is Integer rather than
        // Character.
        return Integer.class;
    }
}
