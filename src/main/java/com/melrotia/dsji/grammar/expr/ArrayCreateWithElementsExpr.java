/*
 * Builds an array from an inline list of element expressions, as in new int[]{1, 2, 3}. The length
 * equals the number of elements, and a zero-length array results when there are none. The elements
 * are evaluated in order in this expression's context and stored through the type proxy's array
 * setter. The size expression is null here, so the inherited validateExpr checks only the element
 * expressions.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.base.Joiner;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.StatementException;

import java.lang.reflect.Array;
import java.util.List;

public class ArrayCreateWithElementsExpr
        extends ArrayCreateExpr {
    public ArrayCreateWithElementsExpr(final String className,
                                       final List<GenericExpr> exprList) {
        super(className, null, exprList);
    }

    public ObjectWrapper computeExpr()
            throws StatementException {
        // Uses the constructor-checking lookup rather than the NullProxy test applied in
        // ArrayCreateExpr.
        final TypeProxy typeProxy = this.getTypeManager().getTypeProxyForSimpleNameWithConstructorCheck(this.getName());
        final Class<?> clazz = typeProxy.getProxyClass();
        final int length = this.getExprList().size();
        final Object newArray = Array.newInstance(clazz, length);
        int i = 0;
        for (final GenericExpr gexpr : this.getExprList()) {
            // Each element is evaluated in this expression's context before its value is read, one
            // element at a time in list order.
            gexpr.evaluate(this);
            final Object initVal = gexpr.getValue();
            // Storage goes through the type proxy's setter instead of Array.set, so the proxy
            // controls how the value is stored for its element type.
            typeProxy.getArraySetter().setArrayValue(newArray, i++, initVal);
        }
        return ObjectWrapper.create(this, newArray);
    }

    @Override
    public String toString() {
        return String.format("new %s[]{%s}",
                this.getName(),
                Joiner.on(", ").join(this.exprListToStringList()));
    }
}
