/*
 * Unchecked exception whose message appends not defined. to the given property key.
 */
package com.melrotia.util;

public class MissingRequiredPropertyException
        extends RuntimeException {
    public MissingRequiredPropertyException(String s) {
        super(s + " not defined.");
    }
}
