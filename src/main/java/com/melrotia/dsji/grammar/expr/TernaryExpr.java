/*
 * Chooses between two branches by a boolean predicate and evaluates only the chosen branch. The
 * false branch is optional, and when it is missing and chosen the result is the NULL_VALUE
 * wrapper.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;

import static java.lang.String.format;

public class TernaryExpr
        extends ExprWithoutDelegate {
    /**
     * The three parts are kept in fields rather than passed to the superclass as children.
     */
    protected final GenericExpr pred, tExpr, fExpr;

    public TernaryExpr(final GenericExpr pred, final GenericExpr tExpr, final GenericExpr fExpr) {
        super("ternary");
        this.pred = pred;
        this.tExpr = tExpr;
        this.fExpr = fExpr;
    }

    public void validateExpr()
            throws ParserException {
        // Because the parts were not given to super, each one is validated here explicitly; fExpr
        // may be null.
        super.validateExpr();

        this.pred.validateExpr();
        this.tExpr.validateExpr();
        if (this.fExpr != null) {
            this.fExpr.validateExpr();
        }
    }

    @Override
    public com.melrotia.dsji.grammar.ObjectWrapper computeExpr()
            throws com.melrotia.polydsl.grammar.StatementException {
        // The predicate is evaluated with this as parent. A null or non-Boolean result raises a
        // StatementException.
        final Object predicate = this.pred.evaluate(this).getValue();

        if (predicate != null && predicate instanceof Boolean) {
            // Example: a predicate of true evaluates tExpr and leaves fExpr untouched. A predicate
            // of false with fExpr null returns NULL_VALUE without evaluating anything further.
            final GenericExpr action = ((Boolean) predicate) ? this.tExpr : this.fExpr;
            if (action == null) {
                return ObjectWrapper.NULL_VALUE;
            }
            else {
                return action.evaluate(this).getObjectWrapper(this.getSessionContext());
            }
        }
        throw new StatementException("Predicate not a boolean value: " + this.pred);
    }

    public String toString() {
        // With no false branch this prints "p ? t : null", because format renders the null field
        // as "null".
        return format("%s ? %s : %s", this.pred, this.tExpr, this.fExpr);
    }
}
