/*
 * Index step of a reference chain, as in a[i]. The index expression is evaluated against the
 * current expression and must yield an Integer, which then selects an element of that expression's
 * wrapped object. getValueAsInteger is a static helper that takes its error text as a parameter.
 */
package com.melrotia.dsji.grammar.refs;

import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;

public class ArrayIndexReference
        extends ComputedReference {
    private final GenericExpr indexExpr;

    public ArrayIndexReference(final GenericExpr indexExpr) {
        this.indexExpr = indexExpr;
    }

    public void validateExpr()
            throws ParserException {
        // A null index is skipped here; the missing index is reported only at evaluation, by
        // getValueAsInteger.
        if (getIndexExpr() != null) {
            getIndexExpr().validateExpr();
        }
    }

    private GenericExpr getIndexExpr() {
        return indexExpr;
    }

    @Override
    public Integer getArrayIndex(GenericExpr expr)
            throws StatementException {
        return getValueAsInteger(expr, getIndexExpr(), "Array index must be an int");
    }

    @Override
    public Object getValue(GenericExpr expr)
            throws StatementException {

        final Integer index = getArrayIndex(expr);
        // The element is read from the wrapper of expr itself, fetched with expr's own session
        // context.
        return expr.getObjectWrapper(expr.getSessionContext()).getObjectValue(index);
    }

    public static Integer getValueAsInteger(final GenericExpr expr,
                                            final GenericExpr index,
                                            final String errorStr)
            throws StatementException {
        if (index == null) {
            throw new StatementException(errorStr);
        }

        final Object obj = index.evaluate(expr).getValue();
        // Only an Integer passes, and a null value fails too. A long index 2L fails with "Array
        // index must be an int: 2", because LongLiteral prints without its suffix.
        if (obj instanceof Integer) {
            return (Integer) obj;
        }
        else {
            throw new StatementException(errorStr + ": " + index);
        }
    }

    @Override
    public String toString() {
        return String.format("[%s]", indexExpr);
    }
}
