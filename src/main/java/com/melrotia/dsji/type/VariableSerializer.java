package com.melrotia.dsji.type;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.polydsl.grammar.StatementException;

import java.lang.reflect.Array;

public abstract class VariableSerializer<T>
        extends Serializer<T> {

    protected VariableSerializer(final Class<T> serializerClass) {
        // The serializer name is the class's simple name, so two serialized classes sharing a
        // simple name clash in TypeManager with InternalError.
        super(serializerClass, serializerClass.getSimpleName());
    }

    // Serializes the object to what gets stored in the db. The returned value
    // is either an Integer (if a single value) or an Integer[] (if an array.)
    // The values are either 0 (not null) or -1 (is null.)
    // If the value is an array, it can never be null
    @Override
    public final Object serialize(final DsjiSessionContext userContext,
                                  final Reference reference)
            throws StatementException {
        // Only nullness is stored, never the value. For example, {x, null, y} becomes [0, -1, 0].
        if (reference.isAnArray()) {
            final T[] vars = (T[]) reference.getExpr().getValue();
            final Integer[] elems = new Integer[vars.length];
            for (int i = 0; i < elems.length; i++) {
                elems[i] = (vars[i] != null) ? 0 : -1;
            }

            return elems;
        }
        else {
            return (reference.getExpr().getValue() != null) ? 0 : -1;
        }
    }

    // Deserializes the object from what is stored in db. The passed value
    // is either an Integer (if a single value) or an Integer[] (if an array.)
    // The values are either 0 (not null) or -1 (is null.)
    // If the value is an array, it can never be null
    @SuppressWarnings("unchecked")
    @Override
    public final Object deserialize(final DsjiSessionContext userContext,
                                    final DsjiSerializedVariable value)
            throws StatementException {
        if (value.isAnArray()) {
            final Integer[] elems = (Integer[]) value.getValueAsObject();
            final int length = elems.length;
            final String sername = value.getSerializerName();
            final TypeProxy typeProxy = userContext.getTypeManager().getTypeProxyForSerializerName(sername);
            // The component type comes from the proxy registered under the stored serializer name,
            // not from T.
            final T[] vals = (T[]) Array.newInstance(typeProxy.getSerializer().getSerializedClass(), length);

            for (int i = 0; i < length; i++) {
                // Any code other than -1 counts as present.
                vals[i] = (elems[i] != -1) ? getValue(userContext) : null;
            }

            return vals;
        }
        else {
            final Integer val = (Integer) value.getValueAsObject();
            // Auto-unboxing; unlike the array case, only 0 counts as present here.
            return (val == 0) ? getValue(userContext) : null;
        }
    }

    /**
     * Called once for each non-null slot, so every element comes from its own call.
     */
    protected abstract T getValue(final DsjiSessionContext sessionContext);
}
