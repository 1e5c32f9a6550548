/*
 * Base for messages a client connector sends to the server, narrowing the generic dispatch to a
 * ClientConnectorContext and the JmxConnection of that context's MBeanServer. The final
 * internalGetResponseOnServer sends non-post requests to getResponseOnServer and returns their
 * response, while posts run executePostOnServer and return null. Each subclass shown overrides the
 * one hook that matches its kind; the defaults throw InternalError.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.bridge.msgs.common.RequestFromConnector;
import com.talbetor.bridge.msgs.common.ResponseFromServer;
import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientConnectorContext;
import com.talbetor.shellobjects.GenericConnectorContext;
import com.talbetor.shellobjects.MBeanServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.MessageEvent;

public abstract class RequestFromClientConnector
        extends RequestFromConnector {

    private static final long     serialVersionUID = 1755783378563684040L;

    protected static final Log logger           = LogFactory.getLog(RequestFromClientConnector.class);

    protected RequestFromClientConnector() {
    }

    /**
     * Shouldn't get overridden
     */
    @Override
    public final ResponseFromServer internalGetResponseOnServer(GenericConnectorContext connectorContext,
                                                               MessageEvent messageEvent) {
        // The cast assumes the context passed in is a ClientConnectorContext; any other type fails
        // here with ClassCastException.
        final ClientConnectorContext clientConnectorContext = (ClientConnectorContext)connectorContext;
        final MBeanServer mbeanServer = clientConnectorContext.getMBeanServer();
        final JmxConnection jmxConnection = mbeanServer.getJmxConnection();

        if (!isAPost())
            return getResponseOnServer(clientConnectorContext, jmxConnection);

        try {
            executePostOnServer(clientConnectorContext, jmxConnection);
        }
        catch (Throwable t) {
            // A failed post is logged and dropped, since a post returns null and has no response
            // to carry the exception.
            logger.error(t);
        }

        return null;
    }

    public ResponseFromServer getResponseOnServer(ClientConnectorContext clientConnectorContext,
                                                  JmxConnection jmxConnection) {
        // Reached when a request that is not a post does not override this hook.
        throw new InternalError(String.format("Invalid call to %s.getResponseOnServer()",
                                              this.getClass().getSimpleName()));
    }

    public void executePostOnServer(ClientConnectorContext clientConnectorContext, JmxConnection connection)
            throws Exception {

        throw new InternalError(String.format("Invalid call to %s.executePostOnServer()",
                                              this.getClass().getSimpleName()));
    }
}
