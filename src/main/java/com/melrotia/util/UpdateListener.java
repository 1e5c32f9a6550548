package com.melrotia.util;

/**
 * Told when the object it listens to has changed.
 */
public interface UpdateListener<T> {
    boolean onUpdateEvent(T updated);
}
