/*
 * Registers a JMX notification listener for one MBean on the context's non-bridged connection.
 * Each notification passes a NotifListener twice: once as the proxy filter and once as an activity
 * check before it is forwarded. executePostOnClient builds an anonymous listener that wraps each
 * active notification, tagged with notificationId, in a serverconnector DeliverNotificationPost
 * and submits it through the connector. It then gives that listener to the NotifListener, parses
 * its filter lambda against the session context and records it in the context's map. Only after
 * that does it attach the listener to the connection with the NotifListener's proxy filter.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.shellobjects.NotifListener;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.polydsl.grammar.StatementException;

import java.io.IOException;

import javax.management.InstanceNotFoundException;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class AddMBeanListenerPost
        extends RequestFromServer
        implements GenericPost {
    private static final long serialVersionUID = 567067582482296677L;
    private static final Log logger = LogFactory.getLog(AddMBeanListenerPost.class);
    /**
     * Copied into every DeliverNotificationPost the listener builds.
     */
    private final String notificationId;
    private final ObjectName objectName;
    private final NotifListener notifListener;

    public AddMBeanListenerPost(final String notificationId,
                                final ObjectName objectName,
                                final NotifListener notifListener) {
        this.notificationId = notificationId;
        this.objectName = objectName;
        this.notifListener = notifListener;
    }

    @Override
    public void executePostOnClient(final ClientBridgeConnection clientConnection,
                                    final GenericConnector connector,
                                    final JmxConnectionContext context)
            throws StatementException, ObjectBridgeException, InstanceNotFoundException, IOException {
        // Create this on the remote jvm
        final NotificationListener listener = new NotificationListener() {
            @Override
            public void handleNotification(final Notification notif, final Object handBack) {
                // A notification that got past the proxy filter is still dropped here unless the
                // NotifListener reports it active.
                if (notifListener.isNotificationActive(notif)) {
                    final com.talbetor.bridge.msgs.serverconnector.DeliverNotificationPost post
                            = new com.talbetor.bridge.msgs.serverconnector.DeliverNotificationPost(notificationId, notif);
                    try {
                        connector.submit(AddMBeanListenerPost.this, post);
                    } catch (ObjectBridgeException e) {
                        // A failed submit is only logged, with the server-side client name, so the
                        // exception never reaches the JMX code that called handleNotification;
                        // other runtime exceptions are not caught here.
                        final String name = connector.getServerSideClientName();
                        logger.error(String.format("Unable to deliver %s to client %s", post, name), e);
                    }
                }
            }
        };

        // These steps run before the connection registration at the end, so any notification
        // arriving for this MBean finds the NotifListener already holding its listener and present
        // in the context map.
        notifListener.setNotificationListener(listener);
        notifListener.parseFilterLambda(context.getSessionContext());
        context.addToNotifListenerMap(notifListener);
        final NotificationFilter filter = notifListener.getProxyFilter();
        // For this registration the handback given to handleNotification is null.
        context.getNonBridgedConnection().addNotificationListener(objectName, listener, filter, null);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " for " + this.objectName;
    }
}
