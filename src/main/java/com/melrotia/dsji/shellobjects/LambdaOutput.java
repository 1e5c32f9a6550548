/*
 * Collects output lines in a RollingQueue bounded by the size given at construction, and renders
 * the held lines as a list, an array or a newline-joined string.
 */
package com.melrotia.dsji.shellobjects;

import com.google.common.base.Joiner;
import com.melrotia.util.Hidden;
import com.melrotia.util.RollingQueue;

import java.util.List;

public class LambdaOutput {
    private final RollingQueue<String> queue;

    @Hidden
    public LambdaOutput(final int maxSize) {
        this.queue = new RollingQueue<String>(maxSize);
    }

    private RollingQueue<String> getQueue() { return this.queue; }

    @Hidden
    public void add(final String item) { getQueue().addToQueue(item); }

    public void clear() {
        getQueue().clear();
    }

    public List<String> toList() { return getQueue().getList(); }

    public String[] toArray() { final List<String> list = toList(); return list.toArray(new String[list.size()]); }

    /**
     * Returns the queue's maximum size, not the number of lines held.
     */
    public int getSize() { return getQueue().getMaxSize(); }

    @Hidden
    public void setSize(final int size) { getQueue().setMaxSize(size); }

    @Override
    public String toString() {
        // Gives an empty string when no lines are held; Guava's Joiner throws on a null element.
        return Joiner.on("\n").join(toList());
    }
}
