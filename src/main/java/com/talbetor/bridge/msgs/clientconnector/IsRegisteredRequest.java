/*
 * Asks the JMX connection whether one ObjectName is registered, and returns the boolean in an
 * IsRegisteredResponse. Any Throwable is returned as the remote exception.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientConnectorContext;

import javax.management.ObjectName;

public final class IsRegisteredRequest
    extends RequestFromClientConnector
{
    private static final long serialVersionUID = 2342259840799265017L;

    private final ObjectName objectName;

    public IsRegisteredRequest(final ObjectName objectName)
    {
        this.objectName = objectName;
    }

    public IsRegisteredResponse getResponseOnServer(final ClientConnectorContext clientConnectorContext,
                                                    final JmxConnection jmxConnection)
    {
        IsRegisteredResponse response = new IsRegisteredResponse(this);
        try
        {
            // The context is unused. A failed call leaves the response at false and records the
            // exception.
            response.setRegistered(jmxConnection.isRegistered(this.objectName));
        }
        catch(Throwable e)
        {
            response.setRemoteException(e);
        }
        return response;
    }
}
