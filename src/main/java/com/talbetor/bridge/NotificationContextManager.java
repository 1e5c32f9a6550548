/*
 * Keeps the notification contexts of one named owner in a concurrent map keyed by notification id,
 * and routes each incoming notification to the context stored under its id. Contexts are added and
 * removed by their own id, looked up strictly (a missing id raises StatementException), and
 * searched with NotificationContext.doesMatch. Adds and removes are logged to a logger that can be
 * replaced and defaults to this class's own.
 */
package com.talbetor.bridge;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.management.Notification;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotificationContextManager {
    private static final Log localLogger = LogFactory.getLog(NotificationContextManager.class);
    /**
     * Concurrent, so lookups and callbacks can run while other threads add or remove contexts.
     */
    private final Map<String, NotificationContext> notificationContextMap = Maps.newConcurrentMap();
    private final String name;
    private Log remoteLogger = localLogger;

    public NotificationContextManager(final String name) {
        // A manager built with "server" is named "NotificationContextManager-server"; this name
        // appears in the log lines and in toString.
        this.name = String.format("%s-%s", this.getClass().getSimpleName(), name);
    }

    private Map<String, NotificationContext> getNotificationContextMap() {
        return this.notificationContextMap;
    }

    private Log getRemoteLogger() {
        return this.remoteLogger;
    }

    public void setRemoteLogger(final Log remoteLogger) {
        this.remoteLogger = remoteLogger;
    }

    public void clear() {
        this.getNotificationContextMap().clear();
    }

    public Collection<NotificationContext> values() {
        // Returns the map's live values view, not a copy, so later adds and removes show through
        // it.
        return this.getNotificationContextMap().values();
    }

    public int size() {
        return this.values().size();
    }

    public String[] getNotificationIds() {
        final Set<String> ids = this.getNotificationContextMap().keySet();
        // Copies the ids into a new array, so later changes to the map do not change the result.
        return ids.toArray(new String[ids.size()]);
    }

    public void addNotificationContext(final NotificationContext notificationContext) {
        this.getRemoteLogger().info(String.format("Adding to %s id %s", this.name, notificationContext.getNotificationId()));
        // put replaces any context already stored under the same id.
        this.getNotificationContextMap().put(notificationContext.getNotificationId(), notificationContext);
    }

    public NotificationContext getNotificationContext(final String notificationId) throws StatementException {
        final NotificationContext notificationContext = this.getNotificationContextMap().get(notificationId);
        if (notificationContext == null)
            throw new StatementException("Missing NotificationContext for notification id " + notificationId);

        return notificationContext;
    }

    public void removeNotificationContext(final NotificationContext notificationContext) {
        this.getRemoteLogger().info(String.format("Removing from %s id %s", this.name, notificationContext.getNotificationId()));
        // Removal is by id alone: whatever is stored under that id is removed, even if it is a
        // different object from the one passed.
        this.getNotificationContextMap().remove(notificationContext.getNotificationId());
    }

    public Collection<NotificationContext> getMatches(final NotificationContext.Type type, final NotificationContext notificationContext1) {
        final Collection<NotificationContext> values = this.getNotificationContextMap().values();
        // Collections2.filter returns a live filtered view over the map values, so the predicate
        // runs each time the result is iterated, not once here.
        return Collections2.filter(values, new Predicate<NotificationContext>() {
            @Override
            public boolean apply(final NotificationContext notificationContext2) {
                return notificationContext1.doesMatch(type, notificationContext2);
            }
        });
    }

    public void performNotificationCallback(final String notificationId, final Notification notification)
            throws StatementException {
        // An unknown id throws StatementException before any delivery; a known but paused context
        // simply drops the notification.
        final NotificationContext context = getNotificationContext(notificationId);
        context.performNotification(notification);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
