/*
 * Serializer for Serializable classes that does no conversion: serialize returns the referenced
 * expression's current value and deserialize returns the stored variable's value as an object.
 */
package com.melrotia.dsji.type;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.polydsl.grammar.StatementException;

import java.io.Serializable;

@SuppressWarnings("unchecked")
public class PojoSerializer<T extends Serializable>
        extends Serializer<T> {
    /**
     * Uses the class's binary name from Class.getName as the serialized name, such as
     * java.util.Date.
     */
    public PojoSerializer(final Class<T> serializationClass) {
        this(serializationClass, serializationClass.getName());
    }

    public PojoSerializer(final Class<T> serializationClass,
                          final String serializationName) {

        super(serializationClass, serializationName);
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public Object serialize(final DsjiSessionContext userContext,
                            final Reference reference)
            throws StatementException {

        // The session context is not used in either direction.
        return reference.getExpr().getValue();
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public Object deserialize(final DsjiSessionContext userContext,
                              final DsjiSerializedVariable value)
            throws StatementException {

        return value.getValueAsObject();
    }
}
