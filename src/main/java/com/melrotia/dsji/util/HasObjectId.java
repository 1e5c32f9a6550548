/*
 * Exposes a numeric object id as a long.
 */
package com.melrotia.dsji.util;

public interface HasObjectId {
    long getObjectId();
}
