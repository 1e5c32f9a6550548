package com.melrotia.dsji.type;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The Shell classes that implement this Listener want to be subscribed to another object. The
 * listener is notified of various events related to the object. The various subclasses
 * must decide what to do with these events.
 */
public abstract class ShellObjectListener<T>
        implements Comparable {

    /**
     * Shared by every subclass; the atomic increment gives each listener a distinct id, the first
     * being 1, even when created on several threads.
     */
    private static AtomicLong counter = new AtomicLong(0);
    private long listenerId = counter.incrementAndGet();

    public final long getListenerId() { return this.listenerId; }

    /**
     * Notification that the object constructor has completed. It
     * can query the sessionContext log file for errors or detect
     * in some other way whether the object has been successfully
     * created.
     *
     * @param sessionContext User context for the session
     * @param obj            The DsjiObject when it has successfully completed
     * @throws StatementException
     */
    public abstract void onConstructorComplete(boolean constructorCall, DsjiSessionContext sessionContext,
                                               T obj)
            throws StatementException;

    /**
     * Notification that the passed object has be updated.
     *
     * @param obj      Object that has been updated
     * @param attrName Name of the field that was changed (not guaranteed to always be present, but
     *                 very convenient when it is)
     * @throws StatementException
     */
    public void onUpdate(final T obj,
                         final String attrName)
            throws StatementException {

    }

    /**
     * Notification that the passed object has been deleted.
     *
     * @param sessionContext User context for the session
     * @param obj            Object that has been deleted
     * @throws StatementException
     */
    public abstract void onDelete(final DsjiSessionContext sessionContext,
                                  final T obj)
            throws StatementException;

    @Override
    public final int compareTo(final Object o) {
        // Orders listeners by creation, since ids only grow. Ids are unique, so 0 comes back only
        // for the same listener. Throws ClassCastException if o is not a ShellObjectListener.
        return Long.valueOf(getListenerId()).compareTo(((ShellObjectListener) o).getListenerId());
    }
}
