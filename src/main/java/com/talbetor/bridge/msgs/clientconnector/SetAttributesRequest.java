/*
 * Writes a list of attributes to one MBean in a single call on the server's JMX connection and
 * returns the outcome in a SetAttributesResponse.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientConnectorContext;

import javax.management.AttributeList;
import javax.management.ObjectName;

public final class SetAttributesRequest
        extends RequestFromClientConnector {

    private static final long serialVersionUID = 8724781129740300276L;

    private final ObjectName  objectName;
    private final AttributeList   attributeList;

    public SetAttributesRequest(ObjectName objectName, AttributeList attributeList) {
        this.objectName = objectName;
        this.attributeList = attributeList;
    }

    @Override
    public SetAttributesResponse getResponseOnServer(ClientConnectorContext clientConnectorContext,
                                                     JmxConnection jmxConnection) {

        final SetAttributesResponse response = new SetAttributesResponse(this);

        try {
            // The AttributeList returned by the connection, not the one sent, goes into the
            // response; on any Throwable the response keeps a null list and carries the exception
            // instead.
            final AttributeList results = jmxConnection.setAttributes(this.objectName,
                                                                                       this.attributeList);
            response.setAttributeList(results);
        }
        catch (Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }
}
