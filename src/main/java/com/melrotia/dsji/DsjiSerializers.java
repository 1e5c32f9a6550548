/*
 * Each constant wraps a VariableSerializer whose getValue reads one object, the variables or the
 * log, from the DsjiSessionContext it is given; getSerializer hands that serializer to
 * SerializerEnum callers.
 */
package com.melrotia.dsji;

import com.melrotia.dsji.shellobjects.Log;
import com.melrotia.dsji.type.Serializer;
import com.melrotia.dsji.type.SerializerEnum;
import com.melrotia.dsji.type.VariableSerializer;

/**
 * Binds the session's own objects to serializers that find them again from the session.
 */
public enum DsjiSerializers
        implements SerializerEnum {
    Variables(new VariableSerializer<Variables>(Variables.class) {
        @Override
        public Variables getValue(final DsjiSessionContext userContext) {
            return userContext.getVariables();
        }
    }),

    Logger(new VariableSerializer<Log>(Log.class) {
        @Override
        public Log getValue(final DsjiSessionContext userContext) {
            return userContext.getLog();
        }
    });

    DsjiSerializers(final Serializer<?> serializer) {
        this.serializer = serializer;
    }

    /**
     * Java serializes enum constants by name alone, so this field is never written whether or not
     * it is transient.
     */
    private final transient Serializer<?> serializer;

    @Override
    public Serializer<?> getSerializer() {
        return this.serializer;
    }
}
