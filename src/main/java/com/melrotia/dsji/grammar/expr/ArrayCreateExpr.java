/*
 * Creates an empty one-dimensional array whose element type is named by the expression's name and
 * whose length comes from a separate size expression. computeExpr turns the size into an Integer
 * through ArrayIndexReference.getValueAsInteger. It resolves the element type through the type
 * manager, rejects a NullProxy result, and builds the array with Array.newInstance, which throws
 * NegativeArraySizeException for a negative size.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.refs.ArrayIndexReference;
import com.melrotia.dsji.type.NullProxy;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;

import java.lang.reflect.Array;
import java.util.List;

public class ArrayCreateExpr
        extends ExprWithoutDelegate {
    /**
     * May be null, as in ArrayCreateWithElementsExpr, which is why validateExpr checks it.
     */
    private final GenericExpr indexExpr;

    public ArrayCreateExpr(final String className,
                           final GenericExpr indexExpr,
                           final List<GenericExpr> exprList) {
        super(className, exprList);
        this.indexExpr = indexExpr;
    }

    @Override
    public void validateExpr()
            throws ParserException {
        super.validateExpr();
        if (this.getIndexExpr() != null)
            this.getIndexExpr().validateExpr();
    }

    private GenericExpr getIndexExpr() {
        return this.indexExpr;
    }

    public ObjectWrapper computeExpr()
            throws StatementException {
        final GenericExpr expr = this.getIndexExpr();
        final Integer length = ArrayIndexReference.getValueAsInteger(this, expr, "Array size must be an int");

        final TypeProxy typeProxy = this.getTypeManager().getTypeProxyForSimpleClassName(this.getName());
        // The lookup can return a NullProxy instead of throwing; such a type cannot serve as an
        // element type.
        if (typeProxy instanceof NullProxy)
            throw new StatementException("Cannot create an array of type " + this.getName());

        final Class<?> clazz = typeProxy.getProxyClass();
        final Object newArray = Array.newInstance(clazz, length);
        return ObjectWrapper.create(this, newArray);
    }

    @Override
    public String toString() {
        // For example, element type int with size expression 5 renders as "new int[5]".
        return String.format("new %s[%s]", this.getName(), this.getIndexExpr());
    }
}
