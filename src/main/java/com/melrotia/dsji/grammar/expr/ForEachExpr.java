/*
 * Runs the loop form for (name : source) action. The source is evaluated once; then, for each
 * element, the loop variable is assigned in this expression's variables and the action is
 * evaluated with this expression as parent. Iterables and arrays of any component type are
 * accepted, while null or other values throw. The loop itself yields the null wrapper.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;

import java.lang.reflect.Array;

public class ForEachExpr
        extends ExprWithoutDelegate {

    private final GenericExpr source;
    private final GenericExpr action;
    private final String varName;

    public ForEachExpr(String varName, GenericExpr source, GenericExpr action) {
        // No children are passed to the superclass, so source and action live only in the fields
        // and are validated and evaluated explicitly.
        super("for each");
        this.varName = varName;
        this.source = source;
        this.action = action;
    }

    @Override
    public void validateExpr()
            throws ParserException {
        super.validateExpr();
        this.source.validateExpr();
        this.action.validateExpr();
    }

    @Override
    public ObjectWrapper computeExpr()
            throws StatementException {
        this.source.evaluate(this);
        final Object vals = this.source.getValue();

        if (vals == null)
            throw new StatementException("Cannot iterate over a null value");

        if (vals instanceof Iterable) {
            for (final Object obj : (Iterable) vals)
                evaluate(obj);
        }
        else if (vals.getClass().isArray()) {
            // java.lang.reflect.Array reads elements of both object and primitive arrays, boxing
            // the primitives, so an int[] works as well as an Object[].
            for (int i = 0; i < Array.getLength(vals); i++)
                evaluate(Array.get(vals, i));
        }
        else {
            throw new StatementException("Not an iterable or an array value: " + this.source);
        }

        return ObjectWrapper.NULL_VALUE;
    }

    private void evaluate(Object obj)
            throws StatementException {
        getVariables().assignVariable(this.varName, ObjectWrapper.create(getSessionContext(), obj));
        this.action.evaluate(this);
        this.action.getValue();
    }

    @Override
    public String toString() {
        return String.format("for (%s : %s) %s", this.varName, this.source, this.action);
    }
}
