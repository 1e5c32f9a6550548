/*
 * Base serializer for shell objects that stores each object by its object id and loads it back
 * through the subclass's getValue. A single value becomes a Long and an array becomes a Long[],
 * with -1 standing for null in both cases. On the way back, an array is rebuilt with the concrete
 * element class taken from the type proxy registered under the stored serializer name.
 */
package com.talbetor.dbms;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.shellobjects.DsjiShellObject;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.dsji.type.DsjiSerializedVariable;
import com.melrotia.dsji.type.Serializer;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.StatementException;

import java.lang.reflect.Array;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ShellObjectSerializer<T extends DsjiShellObject> extends Serializer<T> {
    private static final Log logger = LogFactory.getLog(ShellObjectSerializer.class);

    protected ShellObjectSerializer(final Class<T> serializationClass) {
        // The serializer name is the class's simple name.
        super(serializationClass, serializationClass.getSimpleName());
    }

    @Override
    public final Object serialize(final DsjiSessionContext userContext, final Reference reference)
            throws StatementException {
        if (reference.isAnArray()) {
            final T[] vars = (T[]) reference.getExpr().getValue();
            final Long[] elems = new Long[vars.length];
            for (int i = 0; i < elems.length; i++)
                elems[i] = vars[i] != null ? vars[i].getObjectId() : -1L;
            return elems;
        } else {
            final T val = (T) reference.getExpr().getValue();
            return (val != null ? val.getObjectId() : -1L);
        }

    }

    @Override
    public final Object deserialize(final DsjiSessionContext userContext, final DsjiSerializedVariable value)
            throws StatementException {
        if (!value.isAnArray()) {
            // The stored value must be a Long; it is unboxed here.
            final long id = (Long) value.getValueAsObject();
            if (id == -1L)
                return null;
            final DsjiShellObject val = getValue(userContext, id);
            // A missing object is logged as an error, but null is still returned rather than an
            // exception thrown.
            if (val == null)
                logger.error(String.format("%s %s missing.", getSerializedClass().getSimpleName(), id));
            return val;

        } else {
            final Long[] elems = (Long[]) value.getValueAsObject();
            final int length = elems.length;
            final String sername = value.getSerializerName();
            final TypeProxy typeProxy = userContext.getTypeManager().getTypeProxyForSerializerName(sername);
            // The element class comes from the serializer registered under the stored name, so
            // callers get a typed array and not Object[]; missing ids in arrays are not logged.
            final T[] vals = (T[]) Array.newInstance(typeProxy.getSerializer().getSerializedClass(), length);
            for (int i = 0; i < length; i++) {
                final long id = elems[i];
                vals[i] = id == -1L ? null : getValue(userContext, id);
            }
            return vals;
        }
    }

    /**
     * Loads the object with the given id for this session; the single-value path tolerates a null
     * result.
     */
    public abstract T getValue(final DsjiSessionContext userContext, final long id) throws StatementException;
}
