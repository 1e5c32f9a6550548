/*
 * Reads one attribute of one MBean over the context's non-bridged connection and returns it in a
 * GetAttributeResponse. Any failure is carried back as the response's remote exception instead of
 * being thrown.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.jmx.NonBridgedConnection;

import java.io.Serializable;

import javax.management.ObjectName;

public final class GetAttributeRequest
        extends RequestFromServer {
    private static final long serialVersionUID = 8284713916834430505L;
    private final ObjectName objectName;
    private final String attribute;

    public GetAttributeRequest(final ObjectName objectName, final String attribute) {
        this.objectName = objectName;
        this.attribute = attribute;
    }

    @Override
    public GetAttributeResponse getResponseOnClient(final ClientBridgeConnection clientConnection,
                                                    final GenericConnector connector,
                                                    final JmxConnectionContext context) {
        final GetAttributeResponse response = new GetAttributeResponse(this);

        try {
            final NonBridgedConnection conn = context.getNonBridgedConnection();
            final Object object = conn.getAttribute(objectName, attribute);
            // The value must be Serializable, otherwise the cast throws ClassCastException, which
            // the catch below stores as the remote exception. A null value passes the cast and is
            // stored as null.
            response.setObject((Serializable) object);
        } catch (Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }
}
