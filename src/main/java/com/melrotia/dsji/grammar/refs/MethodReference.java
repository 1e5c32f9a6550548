/*
 * Method-call step of a reference chain, as in .name(a, b). Each argument expression is evaluated
 * against the current expression and the values are collected in order. The method is then invoked
 * as a static or an instance call, depending on the expression. toString rebuilds the call text
 * from the method name and the argument expressions.
 */
package com.melrotia.dsji.grammar.refs;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.type.Parameters;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

public class MethodReference
        extends ComputedReference {
    private final List<GenericExpr> exprList = Lists.newArrayList();
    private final String methodName;

    public MethodReference(final String methodName, final List<GenericExpr> exprList) {
        this.methodName = methodName;
        // The arguments are copied into this object's own list, so a null list means no arguments
        // and later changes to the caller's list have no effect here.
        if (exprList != null) {
            getExprList().addAll(exprList);
        }
    }

    private String getMethodName() {
        return methodName;
    }

    public List<GenericExpr> getExprList() {
        return exprList;
    }

    @Override
    public Object getValue(final GenericExpr expr)
            throws StatementException {

        final Parameters actualParams = new Parameters();

        // Arguments are evaluated left to right, each against expr, before the method is invoked,
        // so any side effects happen in argument order.
        for (final GenericExpr obj : getExprList()) {
            actualParams.addParam(obj.evaluate(expr).getValue());
        }

        if (expr.isStaticReference()) {
            return expr.invokeStaticMethod(getMethodName(), actualParams);
        }
        else {
            return expr.invokeMethod(getMethodName(), actualParams);
        }
    }

    @Override
    public String toString() {
        final List<String> strList = Lists.newArrayList();
        for (final GenericExpr expr : getExprList()) {
            strList.add(expr.toString());
        }
        return String.format(".%s(%s)", getMethodName(), Joiner.on(", ").join(strList));
    }
}
