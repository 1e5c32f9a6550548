/*
 * Supplies one TypeProxy per constant through TypeManager.EnumHasTypeProxy: GenericSystem and
 * ClientDetails proxy their classes directly, while Type is built around a TypeSerializer.
 */
package com.talbetor.conf;

import com.talbetor.dbms.TypeSerializer;
import com.talbetor.shellobjects.ClientDetails;
import com.melrotia.dsji.shellobjects.GenericSystem;
import com.melrotia.dsji.type.PojoProxy;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.type.TypeProxy;

public enum ClientTypes
        implements TypeManager.EnumHasTypeProxy {
    /**
     * In the class literal the name resolves to the imported type, not to this same-named
     * constant.
     */
    GenericSystem(
            new PojoProxy<>(GenericSystem.class, false)),
    Type(
            new PojoProxy<>(new TypeSerializer())),
    ClientDetails(
            new PojoProxy<>(ClientDetails.class, false));

    private final transient TypeProxy typeProxy;

    ClientTypes(final TypeProxy typeProxy) {
        this.typeProxy = typeProxy;
    }

    public TypeProxy getTypeProxy() {
        return this.typeProxy;
    }
}
