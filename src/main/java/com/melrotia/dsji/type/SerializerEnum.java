/*
 * Supplies a Serializer; PojoProxy proxies its serialized class.
 */
package com.melrotia.dsji.type;

public interface SerializerEnum {

    Serializer<?> getSerializer();

}
