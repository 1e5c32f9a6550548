/*
 * A single accessor for an object's name.
 */
package com.melrotia.polydsl.util;

public interface HasName {
    String getName();
}
