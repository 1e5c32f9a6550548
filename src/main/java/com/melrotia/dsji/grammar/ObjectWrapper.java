/*
 * Pairs a raw value with the TypeProxy that the type manager picks for its runtime class, plus the
 * expression that produced it, if any, and an optional Reference. Every null value maps to the
 * single NULL_VALUE instance with the null proxy, so checks use isNull. Array size, indexed values
 * and string conversion are delegated to the proxy, while getRawObject applies the producing
 * expression's cast class when it has one.
 */
package com.melrotia.dsji.grammar;

import com.google.common.primitives.Primitives;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.dsji.type.NullProxy;
import com.melrotia.dsji.type.PrimitiveTypes;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.grammar.UnsupportedTypeException;

public final class ObjectWrapper {

    /**
     * A single instance stands for every null value, so a reference set on it is visible through
     * every null wrapper.
     */
    public static final ObjectWrapper NULL_VALUE = new ObjectWrapper(null, NullProxy.NULL_PROXY, null);
    private Reference reference = null;
    private final GenericExpr expr;
    private final TypeProxy typeProxy;
    private final Object rawObject;

    public static ObjectWrapper create(final GenericExpr expr, final Object obj)
            throws UnsupportedTypeException {

        // For a null object the expression is dropped, so no cast class is applied to it later.
        if (obj == null)
            return NULL_VALUE;

        final TypeProxy typeProxy = expr.getTypeManager().getTypeProxyForObject(obj);
        return new ObjectWrapper(expr, typeProxy, obj);
    }

    public static ObjectWrapper create(final DsjiSessionContext sessionContext, final Object obj)
            throws UnsupportedTypeException {

        if (obj == null)
            return NULL_VALUE;

        final TypeProxy typeProxy = sessionContext.getTypeManager().getTypeProxyForObject(obj);
        // Without an expression, getRawObject returns the object unchanged.
        return new ObjectWrapper(null, typeProxy, obj);
    }

    private ObjectWrapper(final GenericExpr expr, final TypeProxy typeProxy, final Object object) {
        this.expr = expr;
        this.typeProxy = typeProxy;
        this.rawObject = object;
    }

    public TypeProxy getTypeProxy() {
        return this.typeProxy;
    }

    public boolean isNull() {
        return this.rawObject == null;
    }

    public Reference getReference() {
        return this.reference;
    }

    public void setReference(final Reference reference) {
        this.reference = reference;
    }

    public boolean isArray() {
        return this.rawObject != null && this.rawObject.getClass().isArray();
    }

    public GenericExpr getExpr() {
        return this.expr;
    }

    public String toStringWithException()
            throws StatementException {
        return this.getTypeProxy().toString(this);
    }

    public int getArraySize()
            throws StatementException {
        // A null value has size zero without consulting the proxy.
        return this.isNull() ? 0 : this.getTypeProxy().getArraySize(this);
    }

    public Object getObjectValue()
            throws StatementException {
        // A null index asks the proxy for the value as a whole.
        return this.getObjectValue(null);
    }

    public Object getObjectValue(Integer index)
            throws StatementException {
        return (this.isNull())
                ? null
                : this.getTypeProxy().getValue(this, index);
    }

    public Class<?> getRawClass()
            throws StatementException {
        return this.getRawObject().getClass();
    }

    public Object getRawObject()
            throws StatementException {

        // A static class reference combined with a cast is refused outright.
        if ((this.getExpr() != null) && this.getExpr().isStaticReference() && this.getExpr().hasCastClass())
            throw new StatementException("ClassCastException: Cannot cast a static class reference");

        if ((this.getExpr() != null) && this.getExpr().hasCastClass()) {
            final Class<?> castClass = this.getExpr().getCastClass();

            try {

                // Class.cast on a primitive class such as int.class rejects every non-null object,
                // so boxed values like Integer go through PrimitiveTypes.cast instead.
                if (castClass.isPrimitive() && (this.rawObject != null) && Primitives.isWrapperType(this.rawObject.getClass()))
                    return PrimitiveTypes.cast(castClass, this.rawObject);
                else
                    return castClass.cast(this.rawObject);
            } catch (final ClassCastException e) {
                // The message uses simple class names and writes "null" when there is no value.
                throw new StatementException("ClassCastException: Cannot cast " +
                        (this.rawObject != null ? this.rawObject.getClass().getSimpleName() : "null") +
                        " to " +
                        castClass.getSimpleName());
            }
        }

        return this.rawObject;
    }
}
