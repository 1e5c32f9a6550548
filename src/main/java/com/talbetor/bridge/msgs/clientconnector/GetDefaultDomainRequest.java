/*
 * Fetches the JMX connection's default domain for a client connector. Any Throwable is returned
 * inside the response.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientConnectorContext;

public final class GetDefaultDomainRequest
    extends RequestFromClientConnector
{
    private static final long serialVersionUID = 5176993795887590013L;

    /**
     * The context parameter is not used; only the JMX connection is consulted.
     */
    public GetDefaultDomainResponse getResponseOnServer(final ClientConnectorContext clientConnectorContext,
                                                        final JmxConnection jmxConnection)
    {
        GetDefaultDomainResponse response = new GetDefaultDomainResponse(this);
        try
        {
            // A failure leaves the default domain null and sets the remote exception instead.
            response.setDefaultDomain(jmxConnection.getDefaultDomain());
        }
        catch(Throwable e)
        {
            response.setRemoteException(e);
        }
        return response;
    }
}
