/*
 * Reads several attributes of one MBean in a single JMX call and returns the resulting
 * AttributeList. Any failure is returned inside the response instead of being thrown.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientConnectorContext;

import javax.management.AttributeList;
import javax.management.ObjectName;

public final class GetAttributesRequest
    extends RequestFromClientConnector
{
    private static final long serialVersionUID = -3436309814685857391L;

    private final ObjectName    objectName;
    /**
     * Kept by reference as given, and passed to JMX unchanged.
     */
    private final String[]      attributes;

    public GetAttributesRequest(final ObjectName objectName, final String[] attributes)
    {
        this.objectName = objectName;
        this.attributes = attributes;
    }

    public GetAttributesResponse getResponseOnServer(final ClientConnectorContext clientConnectorContext,
                                                     final JmxConnection jmxConnection)
    {
        GetAttributesResponse response = new GetAttributesResponse(this);
        try
        {
            // Under the standard JMX contract, attributes that cannot be read are left out of the
            // list instead of failing the call. The list can therefore be shorter than the array
            // of names.
            AttributeList attributeList = jmxConnection.getAttributes(objectName, this.attributes);
            response.setAttributeList(attributeList);
        }
        catch(Throwable e)
        {
            // Only failures of the call as a whole reach this catch.
            response.setRemoteException(e);
        }
        return response;
    }
}
