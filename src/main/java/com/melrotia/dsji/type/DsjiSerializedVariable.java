/*
 * Read access to a stored variable's value, identity, serializer name, array flag and modification
 * time.
 */
package com.melrotia.dsji.type;

import java.util.Date;

public interface DsjiSerializedVariable {

    Object getValueAsObject();

    long getVariableId();

    String getSerializerName();

    String getValueAsString();

    Date getLastModified();

    boolean isAnArray();

    String getName();
}
