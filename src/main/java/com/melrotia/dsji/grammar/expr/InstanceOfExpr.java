/*
 * Evaluates the operand with this expression as parent and resolves the class name through
 * getClassForName. It yields Boolean true when the value is an instance of that class; a null
 * value gives false, because Class.isInstance returns false for null.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.polydsl.grammar.StatementException;

public class InstanceOfExpr
        extends ExprWithoutDelegate {
    private final String className;

    public InstanceOfExpr(GenericExpr expr, String className) {
        super("instanceof " + className, expr);
        this.className = className;
    }

    @Override
    public ObjectWrapper computeExpr()
            throws StatementException {
        final Object obj = getExpr(0).evaluate(this).getValue();
        final Class<?> clazz = getClassForName(this.className);
        final boolean retval = clazz.isInstance(obj);
        return ObjectWrapper.create(this, Boolean.valueOf(retval));
    }

    @Override
    public String toString() {
        return String.format("%s instanceof %s", getExpr(0), this.className);
    }
}
