/*
 * An if statement that reuses TernaryExpr's predicate and branches; only its text differs,
 * printing the else part only when fExpr is non-null.
 */
package com.melrotia.dsji.grammar.expr;

public class IfExpr
        extends TernaryExpr {

    public IfExpr(GenericExpr pred, GenericExpr tExpr, GenericExpr fExpr) {
        super(pred, tExpr, fExpr);
    }

    @Override
    public String toString() {
        return String.format("if (%s) %s %s", this.pred, this.tExpr, ((this.fExpr == null) ? "" : "else " + this.fExpr));
    }
}
