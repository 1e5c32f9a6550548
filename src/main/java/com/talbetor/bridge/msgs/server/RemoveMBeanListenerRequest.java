/*
 * Removes, on the client, a notification listener previously registered for an MBean, identified
 * by a numeric listener id. The id is looked up in the connection context to find the wrapped
 * listener and its proxy filter. The entry is dropped from the context's listener map, and the
 * same listener and filter pair is removed from the JMX connection.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.jmx.NonBridgedConnection;
import com.talbetor.shellobjects.NotifListener;

import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class RemoveMBeanListenerRequest
        extends RequestFromServer {

    private static final long serialVersionUID = -5520713705256929991L;

    private static final Log logger = LogFactory.getLog(RemoveMBeanListenerRequest.class);

    /**
     * Key into the connection context's listener map; the ObjectName is the MBean the listener was
     * added to.
     */
    private final long notifListenerId;
    private final ObjectName objectName;

    public RemoveMBeanListenerRequest(final long notifListenerId, final ObjectName objectName) {
        this.notifListenerId = notifListenerId;
        this.objectName = objectName;
    }

    @Override
    public RemoveMBeanListenerResponse getResponseOnClient(final ClientBridgeConnection clientConnection,
                                                           final GenericConnector genericConnector,
                                                           final JmxConnectionContext jmxConnectionContext) {
        final RemoveMBeanListenerResponse response = new RemoveMBeanListenerResponse(this);
        try {
            final NotifListener notifListener = jmxConnectionContext.getNotifListener(this.notifListenerId);
            // An unknown id yields no listener, and the request then returns a response with no
            // exception and nothing removed.
            if (notifListener != null) {
                // The map entry is removed before the JMX removal, so it is gone even if the
                // removal below throws; a missing map entry is only logged, and removal proceeds.
                if (jmxConnectionContext.containsNotifListenerId(this.notifListenerId))
                    jmxConnectionContext.removeFromListenerMap(this.notifListenerId);
                else
                    logger.error(String.format("NotificationListenerId %d is not present.", this.notifListenerId));
                final NotificationListener listener = notifListener.getNotificationListener();
                final NotificationFilter filter = notifListener.getProxyFilter();
                final NonBridgedConnection nonBridgedConnection = jmxConnectionContext.getNonBridgedConnection();
                // The handback is always null, so the JMX removal matches only a registration of
                // this listener and filter made with a null handback.
                final Void handback = null;
                nonBridgedConnection.removeNotificationListener(this.objectName, listener, filter, handback);
            }
        }
        catch (Throwable e) {
            response.setRemoteException(e);
        }
        return response;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " for " + this.objectName;
    }
}
