/*
 * Carries one JMX notification from a server connector back to the server and dispatches it there.
 * executePostOnServer follows the connector context to its MBean server's JMX connection and takes
 * that connection's notification context manager. It then asks the manager to run the callback
 * registered under the carried notification id.
 */
package com.talbetor.bridge.msgs.serverconnector;

import com.talbetor.bridge.NotificationContextManager;
import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.GenericConnectorContext;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.polydsl.grammar.StatementException;

import javax.management.Notification;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.MessageEvent;

public final class DeliverNotificationPost extends RequestFromServerConnector implements GenericPost {

    private static final long serialVersionUID = -1007779594798928925L;
    private static final Log logger = LogFactory.getLog(DeliverNotificationPost.class);
    /**
     * The id selects which registered callback receives the notification; the manager, not this
     * post, decides what an unknown id does.
     */
    private final String notificationId;
    private final Notification notification;

    public DeliverNotificationPost(final String notificationId,
                                   final Notification notification) {
        this.notificationId = notificationId;
        this.notification = notification;
    }

    public void executePostOnServer(final GenericConnectorContext connectorContext,
                                    final MessageEvent event)
            throws StatementException {

        final JmxConnection jmxConnection = connectorContext.getMBeanServer().getJmxConnection();
        final NotificationContextManager manager = jmxConnection.getNotificationContextManager();
        manager.performNotificationCallback(this.notificationId, this.notification);
    }

    public String toString() {
        // Appends the id and the notification's message to the base description, with no separator
        // between the two.
        return super.toString()
               + String.format("NotificationId %s with message [%s].", this.notificationId, this.notification.getMessage());
    }
}
