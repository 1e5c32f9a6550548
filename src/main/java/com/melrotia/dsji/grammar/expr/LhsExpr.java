/*
 * Holds one left-hand-side expression as child 0. Evaluating it only stores the session context
 * and variables and returns this wrapper, so the wrapped expression itself is not computed here.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.Variables;
import com.melrotia.polydsl.grammar.StatementException;

public class LhsExpr
        extends ExprWithoutDelegate {

    public LhsExpr(final GenericExpr lhs) {
        super("LHS var", lhs);
    }

    public GenericExpr getLhsExpr() {
        return this.getExpr(0);
    }

    public GenericExpr evaluate(final DsjiSessionContext sessionContext, final Variables variables)
            throws StatementException {
        setSessionContextAndVariables(sessionContext, variables);
        return this;
    }

    public String toString() {
        // Prints only the wrapped expression and adds no text of its own.
        return this.getLhsExpr().toString();
    }
}
