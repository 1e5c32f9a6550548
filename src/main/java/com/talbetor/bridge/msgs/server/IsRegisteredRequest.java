/*
 * Answers, on the client side, whether an MBean name is registered on the JMX connection held by
 * the connection context, and returns the result in an IsRegisteredResponse.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

import javax.management.ObjectName;

public final class IsRegisteredRequest
        extends RequestFromServer {

    private static final long serialVersionUID = -211001791901016545L;

    private final ObjectName objectName;

    public IsRegisteredRequest(final ObjectName objectName) {
        this.objectName = objectName;
    }

    @Override
    public IsRegisteredResponse getResponseOnClient(final ClientBridgeConnection clientConnection,
                                                    final GenericConnector genericConnector,
                                                    final JmxConnectionContext jmxConnectionContext) {
        final IsRegisteredResponse response = new IsRegisteredResponse(this);

        // Any Throwable from the lookup, including one caused by a missing connection, is stored
        // on the response as a remote exception instead of propagating, so a response is returned
        // in both cases.
        try {
            response.setRegistered(jmxConnectionContext.getNonBridgedConnection().isRegistered(this.objectName));
        }
        catch (Throwable e) {
            response.setRemoteException(e);
        }
        return response;
    }
}
