/*
 * Implements ++ and -- by building a compound assignment of the literal 1 on the operand: += for
 * increments, -= for every other operator. The assignment runs before the operand is read for
 * prefix forms and after it for postfix forms. Validation rejects operands that are not a
 * variable, attribute or array element reference.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.literal.IntegerLiteral;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;

public class IncDecExpr
        extends ExprWithoutDelegate {
    private final DsjiOperator op;

    public IncDecExpr(DsjiOperator op, GenericExpr arg) {
        super("incdecExpr", arg);
        this.op = op;
    }

    private DsjiOperator getOp() {
        return this.op;
    }

    @Override
    public void validateExpr()
            throws ParserException {
        super.validateExpr();
        if (!(getExpr(0).isVariableReference() || getExpr(0).isAttributeReference() || getExpr(0).isArrayElementReference()))
            throw new ParserException("Invalid type for " + getOp() + " operator: " + this);
    }

    @Override
    public ObjectWrapper computeExpr()
            throws StatementException {
        final Object retval;
        final GenericExpr ae;
        // A fresh assignment expression is built on each evaluation, wrapping the same operand
        // expression.
        if (getOp() == DsjiOperator.PREINC || getOp() == DsjiOperator.POSTINC)
            ae = AssignmentExpr.create(getExpr(0),
                                       DsjiOperator.PLUSEQ,
                                       new IntegerLiteral(1));
        else
            ae = AssignmentExpr.create(getExpr(0),
                                       DsjiOperator.MINUSEQ,
                                       new IntegerLiteral(1));

        // Example: with x = 5, ++x runs the assignment first and then reads 6, while x++ reads 5
        // first and then runs the assignment, leaving x at 6 in both cases.
        if (getOp() == DsjiOperator.PREDEC || getOp() == DsjiOperator.PREINC) {
            ae.evaluate(this);
            getExpr(0).evaluate(this);
            retval = getExpr(0).getValue();
        }
        else {
            getExpr(0).evaluate(this);
            retval = getExpr(0).getValue();
            ae.evaluate(this);
        }

        return ObjectWrapper.create(this, retval);
    }

    @Override
    public String toString() {

        if (getOp() == DsjiOperator.PREDEC || getOp() == DsjiOperator.PREINC)
            return String.format("%s%s", getOp(), getExpr(0));
        else
            return String.format("%s%s", getExpr(0), getOp());
    }
}
