/*
 * Resolves one ObjectName to its ObjectInstance on the context's non-bridged connection and
 * returns it in a GetObjectInstanceResponse.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

import javax.management.ObjectName;

public final class GetObjectInstanceRequest
        extends RequestFromServer {
    private static final long serialVersionUID = -5797931224323804359L;
    /**
     * The name to look up; it is sent with the request and used unchanged.
     */
    private final ObjectName objectName;

    public GetObjectInstanceRequest(final ObjectName objectName) {
        this.objectName = objectName;
    }

    @Override
    public GetObjectInstanceResponse getResponseOnClient(final ClientBridgeConnection clientConnection,
                                                         final GenericConnector connector,
                                                         final JmxConnectionContext context) {
        final GetObjectInstanceResponse response = new GetObjectInstanceResponse(this);

        try {
            response.setObjectInstance(context.getNonBridgedConnection().getObjectInstance(this.objectName));
        } catch (Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }
}
