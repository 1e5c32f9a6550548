/*
 * Asks the JMX connection how many MBeans are registered and returns the count. Errors are
 * returned inside the response.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientConnectorContext;

public final class GetMBeanCountRequest
    extends RequestFromClientConnector
{
    private static final long serialVersionUID = 5176993795887590013L;

    /**
     * The context is unused, so the count is not narrowed by the context's MBean server.
     */
    public GetMBeanCountResponse getResponseOnServer(final ClientConnectorContext clientConnectorContext,
                                                     final JmxConnection jmxConnection)
    {
        GetMBeanCountResponse response = new GetMBeanCountResponse(this);
        try
        {
            // A failure here leaves the response count at its initial zero.
            int count = jmxConnection.getMBeanCount();
            response.setCount(count);
        }
        catch(Throwable e)
        {
            response.setRemoteException(e);
        }
        return response;
    }
}
