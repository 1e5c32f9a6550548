/*
 * Holds one JMX notification registration (target ObjectName, listener, filter and hand-back
 * object) under a string id, and passes notifications to the listener unless it is paused. The id
 * comes either from the caller or from a counter shared across the JVM, appended to a client name.
 * Pause state is guarded by a timestamp, so a pause or resume request older than the last accepted
 * one is dropped. doesMatch compares two registrations either by ObjectName and listener alone or
 * by all four fields.
 */
package com.talbetor.bridge;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotificationContext {
    private static final Log logger = LogFactory.getLog(NotificationContext.class);
    /**
     * Static, so every context built through newContextWithNewId in this JVM draws from one
     * sequence, whatever the client name.
     */
    private static final AtomicLong notificationCounter = new AtomicLong(0L);
    private final AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Timestamp of the last accepted setPaused call; it is also the lock that makes updating it
     * and paused a single step.
     */
    private final AtomicLong lastPauseUpdate = new AtomicLong(0L);
    private final String notificationId;
    private final ObjectName objectName;
    private final NotificationListener listener;
    private final NotificationFilter filter;
    private final Object handBack;

    private NotificationContext(final String notificationId,
                                final ObjectName objectName,
                                final NotificationListener listener,
                                final NotificationFilter filter,
                                final Object handBack) {
        this.notificationId = notificationId;
        this.objectName = objectName;
        this.listener = listener;
        this.filter = filter;
        this.handBack = handBack;
    }

    public static NotificationContext newContextWithNewId(final String clientName,
                                                          final ObjectName objectName,
                                                          final NotificationListener listener,
                                                          final NotificationFilter filter,
                                                          final Object handBack) {
        // incrementAndGet starts from 0, so the first id for client "alpha" is "alpha-1", and the
        // next id for any client ends in 2.
        final String notificationId = String.format("%s-%d", clientName, notificationCounter.incrementAndGet());
        return new NotificationContext(notificationId, objectName, listener, filter, handBack);
    }

    public static NotificationContext newContext(final String notificationId,
                                                 final ObjectName objectName,
                                                 final NotificationListener listener,
                                                 final NotificationFilter filter,
                                                 final Object handBack) {
        return new NotificationContext(notificationId, objectName, listener, filter, handBack);
    }


    public String getNotificationId() {
        return this.notificationId;
    }

    public NotificationFilter getFilter() {
        return this.filter;
    }

    public Object getHandBack() {
        return this.handBack;
    }

    public NotificationListener getListener() {
        return this.listener;
    }

    public ObjectName getObjectName() {
        return this.objectName;
    }

    public boolean isPaused() {
        return this.paused.get();
    }

    public void setPaused(final boolean pause, long timeStamp) {
        // Without the lock, an older request could pass the check and then overwrite a newer one's
        // state before its own set ran.
        synchronized (this.lastPauseUpdate) {
            // An equal timestamp is accepted, but a smaller one is logged and ignored and leaves
            // paused unchanged. For example, after an update at 100, a request at 90 is dropped.
            if (timeStamp < this.lastPauseUpdate.get())
                logger.error("NotificationContext.setPaused() request arrived out of timestamp order " + this);
            else {
                this.lastPauseUpdate.set(timeStamp);
                this.paused.set(pause);
            }
        }
    }

    public void performNotification(final Notification notification) {
        // A paused context drops the notification; nothing is queued for delivery on resume.
        if (!this.isPaused())
            this.getListener().handleNotification(notification, this.getHandBack());
    }

    /**
     * Null fields match only null fields. Partial compares ObjectName and listener; Full also
     * needs equal filter and hand-back. Any type other than Full behaves like Partial.
     */
    public boolean doesMatch(final Type type, final NotificationContext that) {
        if (this == that)
            return true;

        if (that == null)
            return false;

        if (this.objectName != null ? !this.objectName.equals(that.objectName) : that.objectName != null)
            return false;

        if (this.listener != null ? !this.listener.equals(that.listener) : that.listener != null)
            return false;

        if (type == Type.Full) {
            if (this.filter != null ? !this.filter.equals(that.filter) : that.filter != null)
                return false;

            if (this.handBack != null ? !this.handBack.equals(that.handBack) : that.handBack != null)
                return false;
        }

        return true;
    }


    public enum Type {
        Full,
        Partial
    }
}
