/*
 * Negates a single boolean operand. Validation requires the operand's type to match Boolean, and
 * the result type is always Boolean. At run time any value that is not a Boolean, null included,
 * raises a StatementException instead of being negated.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.polydsl.grammar.StatementException;

import static java.lang.String.format;

public class NotExpr
        extends ExprWithDelegate {

    public NotExpr(final GenericExpr expr) {
        super(expr);
    }

    public Class<?> validateTypes(final GenericExpr expr)
            throws StatementException {
        // The parameter is not used. The operand is validated with this expression as its parent,
        // and Boolean is returned whatever the operand is.
        validateClassMatch(Boolean.class, this.getExpr(0).validateTypes(this));
        return Boolean.class;
    }

    @Override
    public ObjectWrapper computeExpr()
            throws com.melrotia.polydsl.grammar.StatementException {
        final Object obj = this.getValue(0);
        // The instanceof test is already false for null, so null reaches the exception below.
        if (obj != null && obj instanceof Boolean) {
            final boolean retval = (Boolean) obj;
            // Example: an operand value of true yields a wrapped false, and false yields true.
            return ObjectWrapper.create(this, !retval);
        }
        throw new StatementException("Not a boolean value: " + this.getExpr(0));
    }

    @Override
    public Class<?> getExprType()
            throws StatementException {
        return Boolean.class;
    }

    public String toString() {
        // The parser's operand is a unary or parenthesized expression, which prints its own
        // parentheses, so none are added and the text parses back unchanged.
        return format("!%s", this.getExpr(0));
    }
}
