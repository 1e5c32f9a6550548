package com.melrotia.polydsl.util;

/**
 * An object that says what was created when it is added.
 */
public interface HasCreateMsg {
    String getCreateMsg(Object created);
}
