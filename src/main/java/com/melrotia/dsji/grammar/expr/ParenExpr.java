/*
 * Evaluates its single inner expression with itself as parent and returns the inner wrapped result
 * unchanged. The parentheses affect only grouping and the text from toString.
 */
package com.melrotia.dsji.grammar.expr;

import static java.lang.String.format;

public class ParenExpr
        extends ExprWithoutDelegate {
    public ParenExpr(final GenericExpr expr) {
        super("paren expr", expr);
    }

    @Override
    public com.melrotia.dsji.grammar.ObjectWrapper computeExpr()
            throws com.melrotia.polydsl.grammar.StatementException {
        this.getExpr(0).evaluate(this);
        return this.getExpr(0).getObjectWrapper(this.getSessionContext());
    }

    public String toString() {
        return format("(%s)", this.getExpr(0));
    }
}
