/*
 * Lists the MBean domains visible through the JMX connection. Any failure is returned inside the
 * response instead of being thrown.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientConnectorContext;

public final class GetDomainsRequest
    extends RequestFromClientConnector
{
    private static final long serialVersionUID = 8732681612110053236L;

    /**
     * The context is ignored. The domain array is taken straight from the JMX connection, without
     * the query merging that QueryMBeansRequest applies.
     */
    public GetDomainsResponse getResponseOnServer(final ClientConnectorContext clientConnectorContext,
                                                  final JmxConnection jmxConnection)
    {
        GetDomainsResponse response = new GetDomainsResponse(this);
        try
        {
            String[] domains = jmxConnection.getDomains();
            response.setDomains(domains);
        }
        catch(Throwable e)
        {
            response.setRemoteException(e);
        }
        return response;
    }
}
