/*
 * Asks the server to drop the notification listener with a given string id. getResponseOnServer
 * passes the id and the connection's notification context manager to the JMX connection and
 * returns a RemoveNotificationResponse with no data of its own.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientConnectorContext;

public final class RemoveNotificationRequest
        extends RequestFromClientConnector {

    private static final long serialVersionUID = -2718957806793722650L;

    private final String      notificationId;

    public RemoveNotificationRequest(String notificationId) {
        this.notificationId = notificationId;
    }

    @Override
    public RemoveNotificationResponse getResponseOnServer(ClientConnectorContext clientConnectorContext,
                                                          JmxConnection jmxConnection) {

        final RemoveNotificationResponse response = new RemoveNotificationResponse(this);

        try {
            jmxConnection.removeNotificationListener(jmxConnection.getNotificationContextManager(),
                                                     this.notificationId);
        }
        catch (Throwable e) {
            // Failures are captured on the response instead of propagating, so the client can tell
            // whether the removal failed.
            response.setRemoteException(e);
        }

        return response;
    }
}
