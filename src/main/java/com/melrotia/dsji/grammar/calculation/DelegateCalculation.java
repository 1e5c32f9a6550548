/*
 * Picks the concrete calculation for a binary expression once the operand types are known, then
 * forwards type queries and evaluation to it. validateTypes must run first, because it creates the
 * delegate that getExprType and computeExpr use; before that the delegate is null. The static
 * helper folds a flat list of operands and operators into a left-leaning tree of these delegating
 * nodes.
 */
package com.melrotia.dsji.grammar.calculation;

import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

public class DelegateCalculation
        extends GenericCalculation {
    /**
     * Null until validateTypes picks a typed subclass.
     */
    private GenericCalculation typedExpr = null;

    public DelegateCalculation(final GenericExpr left, final DsjiOperator operator, final GenericExpr right) {
        super(left, operator, right);
    }

    private GenericCalculation getTypedExpr() {
        return this.typedExpr;
    }

    @Override
    public Class<?> validateTypes(final GenericExpr expr)
            throws StatementException {
        final Class<?> type0 = getExpr(0).getExprType();
        final Class<?> type1 = getExpr(1).getExprType();

        // A String on the left makes the whole expression a concatenation
        if (isClassMatch(String.class, type0))
            this.typedExpr = new StringCalculation(getExpr(0), getOp(), getExpr(1));
        else if (isClassMatch(Character.class, type0, type1))
            this.typedExpr = new CharacterCalculation(getExpr(0), getOp(), getExpr(1));
        else if (isClassMatch(Number.class, type0, type1))
            this.typedExpr = new NumberCalculation(getExpr(0), getOp(), getExpr(1));
        else
            throw new StatementException(getInvalidTypeMsg(type0, type1));

        return getTypedExpr().validateTypes(expr);
    }

    @Override
    public Class<?> getExprType()
            throws StatementException {
        return getTypedExpr().getExprType();
    }

    @Override
    public ObjectWrapper computeExpr()
            throws StatementException {
        // Each evaluation hands this node's session context and variables to the delegate before
        // computing. The delegate was built separately and only sees what it is given.
        getTypedExpr().setSessionContextAndVariables(this);
        return getTypedExpr().computeExpr();
    }

    /**
     * Expects exactly one more expression than operators. For example, [a, b, c] with [+, -]
     * builds ((a + b) - c), so operators apply strictly left to right. A single expression is
     * returned unwrapped.
     */
    public static GenericExpr getLeftAssocCalculation(final List<GenericExpr> exprList, final List<DsjiOperator> opList) {
        if (exprList.size() == 1)
            return exprList.get(0);

        GenericExpr root = new DelegateCalculation(exprList.get(0), opList.get(0), exprList.get(1));

        for (int i = 1; i < opList.size(); i++)
            root = new DelegateCalculation(root, opList.get(i), exprList.get(i + 1));

        return root;
    }
}
