/*
 * Fetches the MBeanInfo of one MBean for a client connector. A missing MBean or any other failure
 * comes back as the response's remote exception.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientConnectorContext;

import javax.management.MBeanInfo;
import javax.management.ObjectName;

public final class GetMBeanInfoRequest
    extends RequestFromClientConnector
{
    private static final long serialVersionUID = -3692517449531482367L;

    /**
     * The single MBean to describe; it is passed to JMX as given.
     */
    private final ObjectName objectName;

    public GetMBeanInfoRequest(final ObjectName objectName)
    {
        this.objectName = objectName;
    }

    public GetMBeanInfoResponse getResponseOnServer(final ClientConnectorContext clientConnectorContext,
                                                    final JmxConnection jmxConnection)
    {
        GetMBeanInfoResponse response = new GetMBeanInfoResponse(this);
        try
        {
            // The context is not consulted, so the lookup is not filtered through the context's
            // MBean server query.
            MBeanInfo mbeanInfo = jmxConnection.getMBeanInfo(objectName);
            response.setMBeanInfo(mbeanInfo);
        }
        catch(Throwable e)
        {
            // Failures are stored on the response, never thrown to the caller.
            response.setRemoteException(e);
        }
        return response;
    }
}
