/*
 * Stores Type values as the Class of their type proxy and rebuilds them by looking that class up
 * in the session's type manager. Arrays map element by element, with null elements kept as null in
 * both directions. A class with no registered type proxy raises a StatementException naming the
 * class, which also aborts the whole array.
 */
package com.talbetor.dbms;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.dsji.shellobjects.Type;
import com.melrotia.dsji.type.DsjiSerializedVariable;
import com.melrotia.dsji.type.Serializer;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.StatementException;

public class TypeSerializer extends Serializer<Type> {
    public TypeSerializer() {
        super(Type.class, "Type");
    }

    @Override
    public final Object serialize(final DsjiSessionContext userContext, final Reference reference)
            throws StatementException {
        if (reference.isAnArray()) {
            final Type[] types = (Type[]) reference.getExpr().getValue();
            final Class<?>[] clazzes = new Class[types.length];
            for (int i = 0; i < types.length; i++)
                clazzes[i] = types[i] != null ? types[i].getTypeProxy().getProxyClass() : null;
            return clazzes;
        } else {
            final Type type = (Type) reference.getExpr().getValue();
            // Unlike array elements, the single value must be non-null.
            return type.getTypeProxy().getProxyClass();

        }

    }

    @Override
    public final Object deserialize(final DsjiSessionContext userContext, final DsjiSerializedVariable value)
            throws StatementException {
        if (value.isAnArray()) {
            final Class<?>[] clazzes = (Class<?>[]) value.getValueAsObject();
            final Type[] types = new Type[clazzes.length];
            for (int i = 0; i < clazzes.length; i++) {
                Type val = null;
                if (clazzes[i] != null) {
                    // The type manager must still know the stored class.
                    final TypeProxy typeProxy = userContext.getTypeManager().getTypeProxy(clazzes[i]);
                    if (typeProxy == null)
                        throw new StatementException(String.format("Class %s is not present.", clazzes[i].getName()));
                    val = new Type(typeProxy);
                }
                types[i] = val;
            }
            return types;
        } else {

            final Class<?> clazz = (Class<?>) value.getValueAsObject();
            final TypeProxy typeProxy = userContext.getTypeManager().getTypeProxy(clazz);
            if (typeProxy == null)
                throw new StatementException(String.format("Class %s is not present.", clazz.getName()));
            return new Type(typeProxy);
        }
    }
}
