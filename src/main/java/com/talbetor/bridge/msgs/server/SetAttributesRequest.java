/*
 * Sets several attributes of one MBean in a single call on the client's JMX connection and returns
 * the list of attributes actually set in a SetAttributesResponse.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

import javax.management.AttributeList;
import javax.management.ObjectName;

public final class SetAttributesRequest
        extends RequestFromServer {

    private static final long serialVersionUID = -5264902004271980378L;

    private final ObjectName objectName;
    private final AttributeList attributeList;

    public SetAttributesRequest(final ObjectName objectName, final AttributeList attributeList) {
        this.objectName = objectName;
        this.attributeList = attributeList;
    }

    @Override
    public SetAttributesResponse getResponseOnClient(final ClientBridgeConnection clientConnection,
                                                     final GenericConnector genericConnector,
                                                     final JmxConnectionContext jmxConnectionContext) {
        final SetAttributesResponse response = new SetAttributesResponse(this);

        try {
            // JMX setAttributes reports per-attribute success through the returned list, which may
            // hold fewer entries than were requested; that list, not the input, is what the
            // response carries.
            final AttributeList updatedAttributeList = jmxConnectionContext
                    .getNonBridgedConnection()
                    .setAttributes(this.objectName, this.attributeList);
            response.setAttributeList(updatedAttributeList);
        }
        catch (Throwable e) {
            // A failure of the whole call is stored as the remote exception, and the attribute
            // list on the response is then left unset.
            response.setRemoteException(e);
        }

        return response;
    }
}
