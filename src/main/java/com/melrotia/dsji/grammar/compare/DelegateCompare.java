/*
 * Chooses the typed comparison for a binary expression during validateTypes, based on the operand
 * types, and forwards evaluation to it. The first check that matches wins. String is tried before
 * the more general kinds, and Object is the last fallback before an error. validateTypes must run
 * before computeExpr, because the delegate is null until then.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class DelegateCompare
        extends GenericCompare {
    private GenericCompare typedExpr = null;

    public DelegateCompare(final GenericExpr left, final DsjiOperator operator, final GenericExpr right) {
        super(left, operator, right);
    }

    private GenericCompare getTypedExpr() {
        return this.typedExpr;
    }

    @Override
    public Class<?> validateTypes(final GenericExpr expr)
            throws StatementException {
        final Class<?> type0 = getExpr(0).getExprType();
        final Class<?> type1 = getExpr(1).getExprType();

        // Order is important with these checks

        if (isClassMatch(String.class, type0, type1))
            this.typedExpr = new StringCompare(getExpr(0), getOp(), getExpr(1));
        else if (isClassMatch(Character.class, type0, type1))
            this.typedExpr = new CharacterCompare(getExpr(0), getOp(), getExpr(1));
        else if (isClassMatch(Number.class, type0, type1))
            this.typedExpr = new NumberCompare(getExpr(0), getOp(), getExpr(1));
        else if (isClassMatch(Boolean.class, type0, type1))
            this.typedExpr = new BooleanCompare(getExpr(0), getOp(), getExpr(1));
        else if (isClassMatch(Byte.class, type0, type1))
            this.typedExpr = new ByteCompare(getExpr(0), getOp(), getExpr(1));
        else if (isClassMatch(Object.class, type0, type1))
            this.typedExpr = new ObjectCompare(getExpr(0), getOp(), getExpr(1));
        else
            throw new StatementException(getInvalidTypeMsg(type0, type1));

        // Context and variables are handed over once, here at validation time; computeExpr does
        // not pass them again.
        getTypedExpr().setSessionContextAndVariables(this);

        return getTypedExpr().validateTypes(expr);
    }

    @Override
    public ObjectWrapper computeExpr()
            throws StatementException {
        return getTypedExpr().computeExpr();
    }
}
