/*
 * Registers a JMX notification listener on the server for a client connector, and forwards each
 * notification it receives back to that client. executePostOnServer builds an anonymous listener
 * that captures the connector context and notificationId. It then registers the listener through
 * the JMX connection's notification context manager. From then on, every notification is wrapped
 * in a DeliverNotificationPost and submitted through the ServerBridgeConnection singleton. As a
 * GenericPost it produces no response object.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.bridge.msgs.server.DeliverNotificationPost;
import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientConnectorContext;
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
    extends RequestFromClientConnector
    implements GenericPost
{
    private static final Log    logger           = LogFactory.getLog(AddNotificationListenerPost.class);
    private static final long   serialVersionUID = -545189531548004098L;

    /**
     * Copied into every DeliverNotificationPost this listener sends, which ties each delivered
     * notification to this registration.
     */
    private final String                notificationId;
    private final ObjectName            objectName;
    /**
     * Passed unchanged to the JMX registration, together with a null handback, so
     * handleNotification always sees a null handBack.
     */
    private final NotificationFilter    filter;

    public AddNotificationListenerPost(final String notificationId,
                                       final ObjectName objectName,
                                       final NotificationFilter filter)
    {
        this.notificationId = notificationId;
        this.objectName = objectName;
        this.filter = filter;
    }

    /**
     * Returns once the listener is registered. Exceptions thrown by the registration itself
     * propagate to the caller instead of being turned into a reply.
     */
    public void executePostOnServer(final ClientConnectorContext clientConnectorContext,
                                    final JmxConnection jmxConnection)
        throws StatementException, InstanceNotFoundException, IOException
    {
        // Each notification produces exactly one post to the captured context; no notification is
        // queued or retried here.
        NotificationListener listener = new NotificationListener() {
            public void handleNotification(final Notification notification, final Object handBack)
            {
                RequestFromServer post = new DeliverNotificationPost(notificationId, notification);

                try
                {
                    ServerBridgeConnection.getSingleton().submit(clientConnectorContext, post);

                }
                catch(ObjectBridgeException e)
                {
                    // A failed submit is only logged, with the client name and the exception
                    // message. The notification is dropped, and nothing is thrown back to the
                    // notification sender.
                    String name = clientConnectorContext.getName();
                    logger.error(String.format("Unable to deliver %s to client %s [%s]", post, name, e.getMessage()));
                }

            }
        };

        /* Register the listener through the notification context manager */
        jmxConnection.addNotificationListener(jmxConnection.getNotificationContextManager(), notificationId, objectName, listener, filter, null);
    }


}
