/*
 * Runs a C-style loop: init once, then repeatedly test pred, run action, then run repeat. Each
 * part is evaluated with this expression as parent, and its value is read and dropped. The loop
 * stops when pred yields false, throws if pred yields anything but a Boolean, and always returns
 * the null wrapper.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;

public class ForExpr
        extends ExprWithoutDelegate {

    private final GenericExpr init;
    private final GenericExpr pred;
    private final GenericExpr repeat;
    private final GenericExpr action;

    public ForExpr(GenericExpr init, GenericExpr pred, GenericExpr repeat, GenericExpr action) {
        super("for");
        this.init = init;
        this.pred = pred;
        this.repeat = repeat;
        this.action = action;
    }

    @Override
    public void validateExpr()
            throws ParserException {
        super.validateExpr();
        this.init.validateExpr();
        this.pred.validateExpr();
        this.repeat.validateExpr();
        this.action.validateExpr();
    }

    @Override
    public ObjectWrapper computeExpr()
            throws StatementException {
        Object predicate;

        this.init.evaluate(this);
        this.init.getValue();

        while (true) {
            this.pred.evaluate(this);
            predicate = this.pred.getValue();
            // A null predicate also fails the instanceof test, so it throws rather than ending the
            // loop.
            if (predicate == null || !(predicate instanceof Boolean))
                throw new StatementException("Predicate not a boolean value: " + this.pred);

            if (!((Boolean) predicate).booleanValue())
                break;

            this.action.evaluate(this);
            this.action.getValue();

            // repeat runs after the action. So for (i = 0; i < 2; i++) runs the action with i at 0
            // and then 1, and exits when pred sees 2.
            this.repeat.evaluate(this);
            this.repeat.getValue();
        }

        return ObjectWrapper.NULL_VALUE;
    }

    @Override
    public String toString() {
        return String.format("for (%s; %s; %s) %s", this.init, this.pred, this.repeat, this.action);
    }
}
