package com.melrotia.dsji.type;

/**
 * Stands in for the class of a null value, which has none, in signatures and type lookups.
 */
public final class NullValue {
    private NullValue() {
    }
}
