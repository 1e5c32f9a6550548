/*
 * Bounded FIFO queue that drops its oldest element when a new one arrives at capacity. Mutators
 * lock on the internal list, and getList returns that same list, so callers iterating it should
 * hold the same lock.
 */
package com.melrotia.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.LinkedList;
import java.util.List;

public class RollingQueue<T> {
    private final LinkedList<T> linkedList = Lists.newLinkedList();
    private int maxSize;

    public static <R> RollingQueue<R> newQueue(int maxSize) {
        return new RollingQueue<R>(maxSize);
    }

    public RollingQueue(int maxSize) {
        setMaxSize(maxSize);
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        // Rejects zero and negatives. Shrinking trims the oldest entries, so five items with a new
        // maximum of 3 keep the last three.
        Preconditions.checkArgument(maxSize > 0, "Size cannot be less than 1.");

        synchronized (getList()) {
            this.maxSize = maxSize;
            while (linkedList.size() > getMaxSize())
                linkedList.removeFirst();
        }
    }

    public void addToQueue(T item) {
        synchronized (getList()) {
            // An equality check suffices because every mutation keeps the size at or below the
            // maximum.
            if (linkedList.size() == getMaxSize())
                linkedList.removeFirst();

            linkedList.addLast(item);
        }
    }

    public int size() {
        return getList().size();
    }

    public List<T> getList() {
        return linkedList;
    }

    public void clear() {
        synchronized (getList()) {
            getList().clear();
        }
    }
}
