/*
 * Runs a brace-delimited list of statements in order, for their effects only. Validation requires
 * every entry to be a top-level statement, and the block's value is always the NULL_VALUE wrapper,
 * whatever the statements produce.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.base.Joiner;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.polydsl.grammar.ParserException;

import java.util.List;

import static java.lang.String.format;

public class StatementBlock
        extends ExprWithoutDelegate {

    public StatementBlock(final List<GenericExpr> exprList) {
        super("stmt block", exprList);
    }

    public void validateExpr()
            throws ParserException {
        // Stops at the first entry that fails the check; an empty list passes.
        for (final GenericExpr expr : this.getExprList()) {
            if (!expr.isTopLevelExpr()) {
                throw new ParserException("Not a top level statement " + expr);
            }
        }
        super.validateExpr();
    }

    @Override
    public com.melrotia.dsji.grammar.ObjectWrapper computeExpr()
            throws com.melrotia.polydsl.grammar.StatementException {
        // Each statement is evaluated with the block as parent, and an exception stops the
        // statements that follow.
        for (final GenericExpr expr : this.getExprList()) {
            expr.evaluate(this);
        }
        return ObjectWrapper.NULL_VALUE;
    }

    public String toString() {
        // Statements are joined with single spaces inside braces: two statements printing "a;" and
        // "b;" give "{a; b;}".
        return format("{%s}", Joiner.on(" ").join(exprListToStringList()));
    }
}
