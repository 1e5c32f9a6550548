/*
 * Base for turning a value of class T into a session's stored form and back, fixed to a class and
 * a name at construction; PojoProxy takes its proxied class from getSerializedClass.
 */
package com.melrotia.dsji.type;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.polydsl.grammar.StatementException;

public abstract class Serializer<T> {
    private final Class<T> serializerClass;
    private final String serializerName;

    protected Serializer(final Class<T> serializerClass,
                         final String serializerName) {

        this.serializerClass = serializerClass;
        this.serializerName = serializerName;
    }

    public Class<T> getSerializedClass() {
        return this.serializerClass;
    }

    public String getSerializedName() {
        return this.serializerName;
    }

    /**
     * Produces the stored form of the value a Reference points to.
     */
    public abstract Object serialize(final DsjiSessionContext userContext,
                                     final Reference reference)
            throws StatementException;

    /**
     * Turns a stored variable back into a live value.
     */
    public abstract Object deserialize(final DsjiSessionContext userContext,
                                       final DsjiSerializedVariable value)
            throws StatementException;
}
