/*
 * Wraps one expression as a statement written with a trailing semicolon. Validation rejects an
 * expression that is not a top-level statement. Computing evaluates the inner expression with this
 * as parent and returns its wrapped result.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.polydsl.grammar.ParserException;

import static java.lang.String.format;

public class SingleStatement
        extends ExprWithoutDelegate {

    public SingleStatement(final GenericExpr expr) {
        super("stmt", expr);
    }

    private GenericExpr getExpr() {
        return this.getExpr(0);
    }

    public void validateExpr()
            throws ParserException {
        // This check runs before super.validateExpr, so a non-top-level expression fails with this
        // message before any other validation.
        if (!getExpr().isTopLevelExpr()) {
            throw new ParserException("Not a top level statement " + getExpr());
        }
        super.validateExpr();
    }

    @Override
    public com.melrotia.dsji.grammar.ObjectWrapper computeExpr()
            throws com.melrotia.polydsl.grammar.StatementException {
        this.getExpr().evaluate(this);
        return this.getExpr().getObjectWrapper(this.getSessionContext());
    }

    public String toString() {
        return format("%s;", this.getExpr());
    }
}
