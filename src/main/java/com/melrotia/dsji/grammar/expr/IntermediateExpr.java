/*
 * Wraps an already computed ObjectWrapper as an expression, borrowing the context and variables of
 * the wrapper's own expression when it has one. evaluate returns this without doing any work, so
 * the stored wrapper stands as the result.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.polydsl.grammar.StatementException;

public class IntermediateExpr
        extends ExprWithoutDelegate {

    public IntermediateExpr(String name, ObjectWrapper wrapper) {
        super(name);
        final GenericExpr expr = wrapper.getExpr();
        if (expr != null)
            setSessionContextAndVariables(expr.getSessionContext(), expr.getVariables());

        setObjectWrapper(wrapper);
    }

    @Override
    public GenericExpr evaluate(DsjiSessionContext sessionContext, Variables variables)
            throws StatementException {
        return this;
    }
}
