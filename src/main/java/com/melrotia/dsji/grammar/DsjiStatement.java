/*
 * Turns one parsed expression into a shell statement. Validation accepts only top-level
 * expressions, evaluation runs the expression under a lock on the session context and stores its
 * value as the session's last result, and the decision to save to history is taken by the
 * expression.
 */
package com.melrotia.dsji.grammar;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.DslStatement;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;

public class DsjiStatement
        extends DslStatement {

    private final GenericExpr expr;

    public DsjiStatement(final GenericExpr expr) {
        this.expr = expr;
    }

    private GenericExpr getExpr() {
        return this.expr;
    }

    @Override
    public boolean saveToHistory() {
        final GenericExpr rawExpr = this.getExpr();
        return rawExpr.saveToHistory();
    }

    @Override
    protected DsjiSessionContext getSessionContext() {
        // Assumes the session context set by the DSL framework is a DsjiSessionContext; any other
        // type fails with ClassCastException.
        return (DsjiSessionContext) super.getSessionContext();
    }

    @Override
    public void evaluateStatement(SessionIO results) throws StatementException {
        // Evaluate under the session lock so concurrent statements cannot clobber one another
        synchronized (this.getSessionContext()) {
            final DsjiSessionContext sessionContext = this.getSessionContext();
            // If evaluate throws, onEndStatementEvaluation is not reached and the last result
            // keeps its previous value.
            sessionContext.onBeginStatementEvaluation();
            final GenericExpr rawExpr = this.getExpr();
            rawExpr.evaluate(sessionContext);
            final Object value = rawExpr.getValue();
            sessionContext.setLastResult(value);
            sessionContext.onEndStatementEvaluation();
        }
    }

    @Override
    public void validateStatement()
            throws ParserException {
        // Expressions that are not top level are rejected with a ParserException before
        // validateExpr is reached.
        if (this.getExpr().isTopLevelExpr()) {
            this.getExpr().validateExpr();
        } else
            throw new ParserException("Invalid statement " + this.getExpr());
    }
}
