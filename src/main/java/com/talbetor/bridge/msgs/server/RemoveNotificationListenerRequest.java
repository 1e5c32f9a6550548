/*
 * Removes a notification listener identified by a string id by delegating to the client's JMX
 * connection together with the connector's notification context manager. Failures are captured on
 * the response rather than thrown.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.jmx.NonBridgedConnection;

public final class RemoveNotificationListenerRequest
        extends RequestFromServer {

    private static final long serialVersionUID = 4970835548225343770L;

    /**
     * A string id, unlike the numeric id used for per-MBean removal; it is passed to the
     * connection along with the notification context manager, not looked up in the connection
     * context's map.
     */
    private final String notifListenerId;

    public RemoveNotificationListenerRequest(final String notifListenerId) {
        this.notifListenerId = notifListenerId;
    }

    @Override
    public RemoveNotificationListenerResponse getResponseOnClient(final ClientBridgeConnection clientConnection,
                                                                  final GenericConnector genericConnector,
                                                                  final JmxConnectionContext jmxConnectionContext) {
        final RemoveNotificationListenerResponse response = new RemoveNotificationListenerResponse(this);
        // Both obtaining the connection and the removal sit inside the try, so any Throwable from
        // either ends up on the response.
        try {
            final NonBridgedConnection nonBridgedConnection = jmxConnectionContext.getNonBridgedConnection();
            nonBridgedConnection.removeNotificationListener(genericConnector.getNotificationContextManager(), this.notifListenerId);
        }
        catch (Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " for " + this.notifListenerId;
    }
}
