/*
 * Base for expressions that compute their own value: computeExpr takes getValue and wraps it with
 * this expression as owner. Both constructors hand a name and a child list to AbstractExpr, and
 * the varargs constructor maps a null array to a null list.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;

import java.util.Arrays;
import java.util.List;

public abstract class ExprWithoutDelegate
        extends AbstractExpr {

    protected ExprWithoutDelegate(String name, List<GenericExpr> exprList) {
        super(name, exprList);
    }

    protected ExprWithoutDelegate(String name, GenericExpr... exprs) {
        super(name, (exprs == null) ? null : Arrays.asList(exprs));
    }

    @Override
    @Hidden
    public ObjectWrapper computeExpr()
            throws StatementException {
        final Object retval = getValue();
        return ObjectWrapper.create(this, retval);
    }
}
