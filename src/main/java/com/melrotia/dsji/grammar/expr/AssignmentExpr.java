/*
 * Represents assignment to a variable, to an object field, or to an array element, including
 * compound forms such as +=. create rewrites a compound operator into a plain assignment whose
 * right side is a DelegateCalculation, so x += 2 assigns the result of x PLUS 2. In that form the
 * left expression serves both as the target and as the first operand. validateExpr accepts only
 * the three target kinds. computeExpr evaluates the target and then the value, and picks a branch
 * from the target kind.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.calculation.DelegateCalculation;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;

public class AssignmentExpr
        extends ExprWithoutDelegate {
    private final LhsExpr lhs;
    private final DsjiOperator op;
    private final GenericExpr rhs;

    public static AssignmentExpr create(final GenericExpr lhs,
                                        final DsjiOperator op,
                                        final GenericExpr rhs) {
        switch (op) {
            case PLUSEQ:
                // The same lhs object also becomes the calculation's first operand, so the current
                // value is read before the new one is stored.
                return new AssignmentExpr(lhs, op, new DelegateCalculation(lhs, DsjiOperator.PLUS, rhs));
            case MINUSEQ:
                return new AssignmentExpr(lhs, op, new DelegateCalculation(lhs, DsjiOperator.MINUS, rhs));
            case MULTEQ:
                return new AssignmentExpr(lhs, op, new DelegateCalculation(lhs, DsjiOperator.MULT, rhs));
            case DIVEQ:
                return new AssignmentExpr(lhs, op, new DelegateCalculation(lhs, DsjiOperator.DIV, rhs));
            case EQ:
                return new AssignmentExpr(lhs, op, rhs);
            default:
                // Operators that are not assignments, such as a bare PLUS, are rejected when the
                // node is built.
                throw new IllegalArgumentException("Invalid assignment operator " + op);
        }
    }

    public AssignmentExpr(final GenericExpr leftHS,
                          final DsjiOperator kind,
                          final GenericExpr calcExpr) {
        super("assignment");
        // The target is wrapped in an LhsExpr; getLhsExpr returns the original expression for the
        // kind checks below.
        this.lhs = new LhsExpr(leftHS);
        this.op = kind;
        this.rhs = calcExpr;
    }

    private DsjiOperator getOp() {
        return this.op;
    }

    @Override
    public void validateExpr()
            throws ParserException {
        super.validateExpr();
        this.lhs.validateExpr();
        this.rhs.validateExpr();

        // The target must be a NamedReference, or a ComputedExpr whose last reference is an
        // attribute or an array index; anything else, such as a literal, fails at parse time.
        if (!(this.lhs.getLhsExpr().isVariableReference()
                || this.lhs.getLhsExpr().isAttributeReference()
                || this.lhs.getLhsExpr().isArrayElementReference()))
            throw new ParserException("Invalid LHS assignment type");
    }

    @Override
    public ObjectWrapper computeExpr()
            throws StatementException {
        // Both sides are evaluated in this assignment's context; the target is evaluated first.
        this.lhs.evaluate(this);
        this.rhs.evaluate(this);

        final ObjectWrapper retval;

        if (this.lhs.getLhsExpr().isVariableReference()) {
            // A lambda is stored as the expression itself rather than its value, so the variable
            // holds the callable lambda.
            final Object val = (this.rhs instanceof LambdaExpr ? this.rhs : this.rhs.getValue());
            retval = ObjectWrapper.create(this.rhs, val);
            final String varName = this.lhs.getLhsExpr().getName();
            this.getVariables().assignVariable(varName, retval);
        }
        else if (this.lhs.getLhsExpr().isAttributeReference()) {
            // For an attribute target, the value that owns the field is the chain up to, but not
            // including, the last reference. The field is set through that value's type proxy, and
            // its reference is marked updated. As in the array branch, the chain is bound to this
            // assignment's session first.
            ((ComputedExpr) this.lhs.getLhsExpr()).setSessionContextAndVariables(this);
            final String attribName = ((ComputedExpr) this.lhs.getLhsExpr()).getAttributeName();
            final ObjectWrapper lhsVal = ((ComputedExpr) this.lhs.getLhsExpr()).getLhsValue();
            final IntermediateExpr lhsRef = new IntermediateExpr(attribName + " field", lhsVal);
            retval = lhsVal.getTypeProxy().setFieldValue(this.getSessionContext(), lhsRef, attribName, this.rhs);
            lhsRef.getObjectWrapper(this.getSessionContext()).getReference().setUpdated(true);
        }
        else if (this.lhs.getLhsExpr().isArrayElementReference()) {
            // For a[i] = v the index comes from the last reference, the array from the chain
            // before it, and the variable name from the array's reference.
            final ComputedExpr expr2 = (ComputedExpr) this.lhs.getLhsExpr();
            expr2.setSessionContextAndVariables(this);
            final Integer index = expr2.getArrayIndex();
            final ObjectWrapper lhsWrapper = expr2.getLhsValue();
            final String varName = lhsWrapper.getReference().getName();
            retval = lhsWrapper.getTypeProxy().setArrayValue(this.getSessionContext(), varName, lhsWrapper, index, this.rhs);
            // Marks the array's reference as changed after the element has been written.
            lhsWrapper.getReference().setUpdated(true);
        }
        else {
            throw new StatementException("Invalid LHS assignment value:");
        }

        return retval;
    }

    @Override
    public String toString() {
        final String rhsVal;
        switch (this.getOp()) {
            case PLUSEQ:
            case MINUSEQ:
            case MULTEQ:
            case DIVEQ:
                // For compound operators, child 1 of the generated calculation is the original
                // right operand, so the text shows it rather than the expanded calculation.
                rhsVal = this.rhs.getExpr(1).toString();
                break;
            default:
                rhsVal = this.rhs.toString();
        }
        return String.format("%s %s %s", this.lhs, this.getOp(), rhsVal);
    }
}
