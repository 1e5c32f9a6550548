/*
 * Implements the @ indirection operator: each @ treats the current value as a variable name and
 * replaces it with that variable's value. With x holding "y" and y holding 5, @x yields 5 and @@x
 * would look up a variable named by 5, which fails. With a count of zero the inner expression's
 * value is returned unchanged. A null or non-String value at any step throws a StatementException
 * naming the last name and the value's type.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.polydsl.grammar.StatementException;

public class DerefExpr
        extends ExprWithoutDelegate {
    private final int derefCount;

    public DerefExpr(final int cnt,
                     final GenericExpr constEnumExpr) {
        super("derefExpr", constEnumExpr);
        this.derefCount = cnt;
    }

    public ObjectWrapper computeExpr()
            throws StatementException {
        GenericExpr expr = this.getExpr(0);
        String derefName = expr.getName();
        // The inner expression is evaluated once; later steps evaluate fresh NamedReference nodes
        // in this expression's context.
        expr.evaluate(this);
        Object derefValue = expr.getValue();

        for (int i = 0; i < this.derefCount; i++) {
            if ((derefValue == null) || !(derefValue instanceof String))
                throw new StatementException(
                        String.format("@ applies only to String values (%s is type %s).",
                                derefName,
                                (derefValue == null) ? "null" : derefValue.getClass().getSimpleName()));
            // The name is updated before the lookup, so an error on the next step reports the
            // variable that produced the bad value.
            derefName = (String) derefValue;
            expr = new NamedReference(derefName);
            expr.evaluate(this);
            derefValue = expr.getValue();
        }
        return ObjectWrapper.create(this, derefValue);
    }

    public String toString() {
        // One @ is printed per level of indirection before the inner expression.
        StringBuilder markers = new StringBuilder();
        for (int i = 0; i < this.derefCount; i++)
            markers.append('@');
        return String.format("%s%s", markers, this.getExpr(0));
    }
}
