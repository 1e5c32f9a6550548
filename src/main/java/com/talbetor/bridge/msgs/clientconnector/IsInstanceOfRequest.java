/*
 * Asks the JMX connection whether one MBean is an instance of a named class, and returns the
 * boolean answer. Failures come back as the response's remote exception.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientConnectorContext;

import javax.management.ObjectName;

public final class IsInstanceOfRequest
    extends RequestFromClientConnector
{
    private static final long serialVersionUID = -3692517449531482367L;

    private final ObjectName    objectName;
    /**
     * The class name is passed to JMX as given.
     */
    private final String        className;

    public IsInstanceOfRequest(final ObjectName objectName, final String className)
    {
        this.objectName = objectName;
        this.className = className;
    }

    public IsInstanceOfResponse getResponseOnServer(final ClientConnectorContext clientConnectorContext,
                                                    final JmxConnection jmxConnection)
    {
        IsInstanceOfResponse response = new IsInstanceOfResponse(this);
        try
        {
            // When the call throws, setInstanceOf is skipped and the response keeps false
            // alongside the remote exception.
            response.setInstanceOf(jmxConnection.isInstanceOf(this.objectName, this.className));
        }
        catch(Throwable e)
        {
            response.setRemoteException(e);
        }
        return response;
    }
}
