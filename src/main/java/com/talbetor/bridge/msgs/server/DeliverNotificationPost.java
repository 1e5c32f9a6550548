/*
 * Delivers a forwarded JMX notification on the receiving end: executePostOnClient casts the
 * connector to ClientConnector and asks its NotificationContextManager to run the callback
 * registered under notificationId with the carried notification.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.ClientConnector;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.NotificationContextManager;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.polydsl.grammar.StatementException;

import javax.management.Notification;

public final class DeliverNotificationPost
        extends RequestFromServer
        implements GenericPost {
    private static final long serialVersionUID = -1007779594798928925L;
    /**
     * The only key passed to the manager, so it alone decides which registered context receives
     * the callback.
     */
    private final String notificationId;
    private final Notification notification;

    public DeliverNotificationPost(final String notificationId, final Notification notification) {
        this.notificationId = notificationId;
        this.notification = notification;
    }

    @Override
    public void executePostOnClient(final ClientBridgeConnection clientConnection,
                                    final GenericConnector connector,
                                    final JmxConnectionContext context)
            throws StatementException {
        // A connector that is not a ClientConnector makes this cast throw ClassCastException
        // before any callback runs.
        final ClientConnector clientConnector = (ClientConnector) connector;
        final NotificationContextManager manager = clientConnector.getNotificationContextManager();
        manager.performNotificationCallback(notificationId, notification);
    }

    @Override
    public String toString() {
        // Appends a space and the id to the inherited string.
        return super.toString() + " " + this.notificationId;
    }
}
