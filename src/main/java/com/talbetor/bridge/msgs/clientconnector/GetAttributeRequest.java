/*
 * Reads one MBean attribute on the server for a client connector and returns it in a
 * GetAttributeResponse. Any failure travels back inside the response as a remote exception instead
 * of being thrown.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientConnectorContext;

import java.io.Serializable;

import javax.management.ObjectName;

public final class GetAttributeRequest
    extends RequestFromClientConnector
{
    private static final long serialVersionUID = -6608655576154931966L;

    private final ObjectName    objectName;
    private final String        attribute;

    public GetAttributeRequest(final ObjectName objectName, final String attribute)
    {
        this.objectName = objectName;
        this.attribute = attribute;
    }

    public GetAttributeResponse getResponseOnServer(final ClientConnectorContext clientConnectorContext,
                                                    final JmxConnection jmxConnection)
    {
        // The response is created first, so both the success path and the failure path return one
        // response tied to this request.
        GetAttributeResponse response = new GetAttributeResponse(this);
        try
        {
            Object object = jmxConnection.getAttribute(this.objectName, this.attribute);
            // A value that does not implement Serializable fails this cast. The resulting
            // ClassCastException is caught below and returned as the remote exception.
            response.setObject((Serializable)object);
        }
        catch(Throwable e)
        {
            response.setRemoteException(e);
        }
        return response;
    }
}
