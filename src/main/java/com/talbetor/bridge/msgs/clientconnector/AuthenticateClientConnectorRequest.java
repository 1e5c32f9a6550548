/*
 * Authenticates a client connector on the server and builds the ClientConnectorContext that later
 * requests run against. It extends the common AuthenticateRequest with the client's port.
 * authenticateOnServer resolves the named MBean server through the session's user group, checks
 * the session auth token for that server, and looks up the session config member by server name
 * and port. It then stores a new context on this request and answers with a successful
 * AuthenticateResponse that carries that context.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.bridge.RequestException;
import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.bridge.msgs.commonconnector.AuthenticateRequest;
import com.talbetor.bridge.msgs.commonconnector.AuthenticateResponse;
import com.talbetor.shellobjects.ClientConnectorContext;
import com.talbetor.shellobjects.GenericSession;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.SessionConfigMember;
import com.talbetor.shellobjects.UserGroup;
import com.melrotia.polydsl.grammar.StatementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.MessageEvent;

public final class AuthenticateClientConnectorRequest
    extends AuthenticateRequest
{
    private static final Log  logger           = LogFactory.getLog(AuthenticateClientConnectorRequest.class);
    private static final long serialVersionUID = 5999691101403611620L;

    /**
     * Used twice: to select the session config member and as the port recorded in the new
     * ClientConnectorContext.
     */
    private final int  port;

    public AuthenticateClientConnectorRequest(final String bridgeVersion,
                                              final long clientSideClientId,
                                              final String clientName,
                                              final String clientSessionName,
                                              final String clientSessionAuthToken,
                                              final String mbeanServerName,
                                              final int port,
                                              final boolean dynamicConnector)
    {
        super(bridgeVersion, clientSideClientId, clientName, clientSessionName, clientSessionAuthToken,
                mbeanServerName, dynamicConnector);
        this.port = port;
    }

    /**
     * The steps run in a fixed order: MBean server lookup, token check, config member lookup, then
     * context creation. A failure in an earlier step stops the method before any context is
     * stored.
     */
    public AuthenticateResponse authenticateOnServer(final ServerBridgeConnection serverConnection,
                                                     final GenericSession session,
                                                     final MessageEvent event)
        throws RequestException
    {
        String          clientName = getClientName();
        UserGroup       userGroup = session.getUserGroup();

        MBeanServer mbeanServer = getMBeanServer(userGroup, getMBeanServerName());
        session.validateAuthToken(getClientSessionAuthToken(), getMBeanServerName());
        SessionConfigMember configMember = getConfigMember(session, mbeanServer.getName(), this.port);

        try
        {
            // The context must be set before the response is built, because the response reads it
            // back through getConnectorContext.
            this.setConnectorContext(new ClientConnectorContext(configMember, session,
                    clientName, mbeanServer, port, isDynamicConnector(), event, getClientSideClientId()));

            return new AuthenticateResponse(getRequestId(), getConnectorContext(), true, null);
        }
        catch(StatementException e) {
            // The full StatementException goes only to the server log. The client gets a generic
            // RequestException with no cause attached.
            AuthenticateClientConnectorRequest.logger.error(e);
            throw new RequestException(String.format("Internal error creating ClientConnectorContext."));
        }
    }
}
