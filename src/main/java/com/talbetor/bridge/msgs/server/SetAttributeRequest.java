/*
 * Sets one attribute of an MBean through the client's JMX connection and returns a
 * SetAttributeResponse that carries only a possible failure, since setAttribute yields no value.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

import javax.management.Attribute;
import javax.management.ObjectName;

public final class SetAttributeRequest
        extends RequestFromServer {

    private static final long serialVersionUID = -1746265292911724335L;

    private final ObjectName objectName;
    private final Attribute attribute;

    public SetAttributeRequest(final ObjectName objectName, final Attribute attribute) {
        this.objectName = objectName;
        this.attribute = attribute;
    }

    @Override
    public SetAttributeResponse getResponseOnClient(final ClientBridgeConnection clientConnection,
                                                    final GenericConnector genericConnector,
                                                    final JmxConnectionContext jmxConnectionContext) {
        final SetAttributeResponse response = new SetAttributeResponse(this);

        // Any Throwable from the connection, including MBean or attribute lookup failures, is
        // stored as the response's remote exception; the response is returned in every case so the
        // server always receives a reply.
        try {
            jmxConnectionContext.getNonBridgedConnection().setAttribute(this.objectName, this.attribute);
        }
        catch (Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }
}
