/*
 * Evaluates an optional return value and passes on its wrapped result.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.grammar.ObjectWrapper;

import static java.lang.String.format;

public class ReturnExpr
        extends ExprWithoutDelegate {

    public ReturnExpr(final GenericExpr expr) {
        super("return", expr);
    }

    @Override
    public com.melrotia.dsji.grammar.ObjectWrapper computeExpr()
            throws com.melrotia.polydsl.grammar.StatementException {
        GenericExpr expr = this.getExpr(0);

        // A bare return has no child, so it yields the NULL_VALUE wrapper. In that case toString
        // prints "return null", because format renders a null argument as "null".
        if (expr == null) {
            return ObjectWrapper.NULL_VALUE;
        }

        expr.evaluate(this);
        return expr.getObjectWrapper(this.getSessionContext());
    }

    public String toString() {
        return format("return %s", this.getExpr(0));
    }
}
