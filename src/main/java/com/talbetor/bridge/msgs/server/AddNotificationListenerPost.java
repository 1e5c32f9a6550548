/*
 * Registers a JMX notification listener for one MBean on the context's non-bridged connection and
 * records the registration in the connector's notification context manager. executePostOnClient
 * creates an anonymous listener that forwards every notification it receives, tagged with
 * notificationId, as a serverconnector DeliverNotificationPost submitted through the connector.
 * The NotificationContext holds the id, object name, listener and filter, and it is added before
 * the listener is attached to the connection.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.NotificationContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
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

public final class AddNotificationListenerPost
        extends RequestFromServer
        implements GenericPost {
    private static final long serialVersionUID = 567067582482296677L;
    private static final Log logger = LogFactory.getLog(AddNotificationListenerPost.class);
    private final String notificationId;
    private final ObjectName objectName;
    /**
     * javax.management.NotificationFilter extends Serializable, so the filter travels with the
     * post. The same instance is stored in the NotificationContext and passed to
     * addNotificationListener.
     */
    private final NotificationFilter filter;

    public AddNotificationListenerPost(final String notificationId,
                                       final ObjectName objectName,
                                       final NotificationFilter filter) {
        this.notificationId = notificationId;
        this.objectName = objectName;
        this.filter = filter;
    }

    @Override
    public void executePostOnClient(final ClientBridgeConnection clientConnection,
                                    final GenericConnector connector,
                                    final JmxConnectionContext context)
            throws StatementException, InstanceNotFoundException, IOException {
        // Create this on the remote jvm
        final NotificationListener listener = new NotificationListener() {
            @Override
            public void handleNotification(final Notification notif, final Object handBack) {
                // Unlike AddMBeanListenerPost there is no activity check here: anything the filter
                // lets through is forwarded.
                final com.talbetor.bridge.msgs.serverconnector.DeliverNotificationPost post
                        = new com.talbetor.bridge.msgs.serverconnector.DeliverNotificationPost(notificationId, notif);
                try {
                    connector.submit(AddNotificationListenerPost.this, post);
                } catch (ObjectBridgeException e) {
                    final String name = connector.getServerSideClientName();
                    logger.error(String.format("Unable to deliver %s to client %s", post, name), e);
                }
            }
        };

        // The context is registered first, so a notification delivered right after
        // addNotificationListener already has an entry in the manager; the last argument passed to
        // newContext is null.
        connector.getNotificationContextManager()
                .addNotificationContext(NotificationContext.newContext(this.notificationId,
                                                                       this.objectName,
                                                                       listener,
                                                                       this.filter,
                                                                       null));
        // The handback is null, so handleNotification receives a null handBack for this
        // registration.
        context.getNonBridgedConnection().addNotificationListener(objectName, listener, filter, null);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " for " + this.objectName;
    }
}
