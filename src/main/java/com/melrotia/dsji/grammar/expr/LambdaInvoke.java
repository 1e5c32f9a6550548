/*
 * Calls a lambda that is stored in a variable, looked up by name. If the variable holds a
 * LambdaExpr, the argument expressions are handed to it and its result is wrapped as this
 * expression's value.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.base.Joiner;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

import static java.lang.String.format;

public class LambdaInvoke
        extends ExprWithoutDelegate {

    public LambdaInvoke(final String name, final List<GenericExpr> exprList) {
        super(name, exprList);
    }

    public ObjectWrapper computeExpr()
            throws StatementException {

        // This succeeds only for a defined variable whose value is a LambdaExpr. An undefined name
        // and a variable holding any other value both fall through to the same "Unknown lambda
        // expression" error.
        if (getVariables().isDefined(this.getName())) {
            setStaticReference(false);
            final GenericExpr expr = getVariables().getVariable(this.getName());
            final Object val = expr.getValue();
            if (val instanceof LambdaExpr) {
                final LambdaExpr lambda = (LambdaExpr) val;
                // The argument expressions are passed as they are, together with the caller's
                // variables and execution I/O.
                final Object retval = lambda.evalLambdaExprWithExprs(getVariables(),
                        getExecutionIO(),
                        getExprList());
                return ObjectWrapper.create(this, retval);
            }
        }

        throw new StatementException(format("Unknown lambda expression [%s].", this.getName()));
    }

    public String toString() {
        return format("%s(%s)", this.getName(), Joiner.on(", ").join(exprListToStringList()));
    }
}
