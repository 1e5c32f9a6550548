/*
 * Base for reference-chain steps: subclasses compute getValue from the preceding expression. The
 * null defaults mean the step is not an attribute step or not an index step.
 */
package com.melrotia.dsji.grammar.refs;

import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public abstract class ComputedReference {
    public String getAttributeName() { return null; }

    public Integer getArrayIndex(GenericExpr expr)
            throws StatementException {
        return null;
    }

    public abstract Object getValue(GenericExpr expr)
            throws StatementException;

    public String getName() {
        return this.getClass().getSimpleName() + " computed value";
    }
}
