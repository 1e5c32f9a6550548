/*
 * Resolves one ObjectName to its ObjectInstance through the JMX connection. Any failure is
 * returned inside the response.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientConnectorContext;

import javax.management.ObjectName;

public final class GetObjectInstanceRequest
    extends RequestFromClientConnector
{
    private static final long serialVersionUID = 2342259840799265017L;

    private final ObjectName objectName;

    public GetObjectInstanceRequest(final ObjectName objectName)
    {
        this.objectName = objectName;
    }

    /**
     * The context is unused. The result comes directly from the JMX connection, and every
     * Throwable is stored as the remote exception.
     */
    public GetObjectInstanceResponse getResponseOnServer(final ClientConnectorContext clientConnectorContext,
                                                         final JmxConnection jmxConnection)
    {
        GetObjectInstanceResponse response = new GetObjectInstanceResponse(this);
        try
        {
            response.setObjectInstance(jmxConnection.getObjectInstance(this.objectName));
        }
        catch(Throwable e)
        {
            response.setRemoteException(e);
        }
        return response;
    }
}
