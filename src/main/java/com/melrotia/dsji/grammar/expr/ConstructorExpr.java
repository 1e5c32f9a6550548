/*
 * Builds an object by calling a constructor of a class given by its simple name. computeExpr
 * evaluates each argument expression in order in this expression's context and collects the values
 * into Parameters. It then resolves the class with the constructor-checking lookup and calls
 * invokeConstructor on the type proxy. Because the arguments are evaluated before the lookup,
 * errors in arguments are reported before errors in the type.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.base.Joiner;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.type.Parameters;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

public class ConstructorExpr
        extends ExprWithoutDelegate {
    /**
     * Kept apart from the name, which carries a " constructor" suffix; lookup and toString need
     * the bare class name.
     */
    private final String className;

    public ConstructorExpr(final String className,
                           final List<GenericExpr> exprList) {
        super(className + " constructor", exprList);
        this.className = className;
    }

    public ObjectWrapper computeExpr()
            throws StatementException {
        final Parameters actualParams = new Parameters();
        for (final GenericExpr gexpr : this.getExprList()) {
            gexpr.evaluate(this);
            final Object obj = gexpr.getValue();
            actualParams.addParam(obj);
        }

        final TypeProxy typeProxy = this.getTypeManager().getTypeProxyForSimpleNameWithConstructorCheck(this.className);
        final Object obj = typeProxy.invokeConstructor(this.getSessionContext(), actualParams);
        return ObjectWrapper.create(this, obj);
    }

    @Override
    public String toString() {
        return String.format("new %s(%s)",
                this.className,
                Joiner.on(", ").join(this.exprListToStringList()));
    }
}
