/*
 * Reads several attributes of one MBean in a single call and returns the AttributeList in a
 * GetAttributesResponse; errors are caught and returned in the response rather than thrown.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

import javax.management.AttributeList;
import javax.management.ObjectName;

public final class GetAttributesRequest
        extends RequestFromServer {
    private static final long serialVersionUID = -2657421461417295603L;
    private final ObjectName objectName;
    /**
     * Passed unchanged to getAttributes; the constructor stores the array by reference rather than
     * copying it.
     */
    private final String[] attributes;

    public GetAttributesRequest(final ObjectName objectName, final String[] attributes) {
        this.objectName = objectName;
        this.attributes = attributes;
    }

    @Override
    public GetAttributesResponse getResponseOnClient(final ClientBridgeConnection clientConnection,
                                                     final GenericConnector connector,
                                                     final JmxConnectionContext context) {
        final GetAttributesResponse response = new GetAttributesResponse(this);

        try {
            final AttributeList attributeList = context.getNonBridgedConnection().getAttributes(objectName, attributes);
            response.setAttributeList(attributeList);
        } catch (Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }
}
