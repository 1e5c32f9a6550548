/*
 * Performs server-side authentication of a server connector that names an MBean server known to
 * the user's group. authenticateOnServer looks the MBean server up by name in the session's user
 * group and checks the client's session auth token against that name. It refuses a server that is
 * already connected, then finds the session config member for the server and stores a new
 * ServerConnectorContext. It returns a successful AuthenticateResponse carrying that context.
 */
package com.talbetor.bridge.msgs.serverconnector;

import com.talbetor.bridge.RequestException;
import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.bridge.msgs.commonconnector.AuthenticateRequest;
import com.talbetor.bridge.msgs.commonconnector.AuthenticateResponse;
import com.talbetor.shellobjects.GenericSession;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.ServerConnectorContext;
import com.talbetor.shellobjects.SessionConfigMember;
import com.talbetor.shellobjects.UserGroup;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.LogLevel;
import com.melrotia.util.Utils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.MessageEvent;

public final class AuthenticateServerConnectorByNameRequest extends AuthenticateRequest {

    private static final long serialVersionUID = -95158709129742327L;
    private static final Log logger = LogFactory.getLog(AuthenticateServerConnectorByNameRequest.class);

    public AuthenticateServerConnectorByNameRequest(final String bridgeVersion,
                                                    final long clientSideClientId,
                                                    final String clientName,
                                                    final String clientSessionName,
                                                    final String clientSessionAuthToken,
                                                    final String mbeanServerName,
                                                    final boolean dynamicConnector) {
        super(bridgeVersion, clientSideClientId, clientName, clientSessionName, clientSessionAuthToken, mbeanServerName, dynamicConnector);
    }

    public AuthenticateResponse authenticateOnServer(final ServerBridgeConnection serverConnection,
                                                     final GenericSession session,
                                                     final MessageEvent event)
            throws RequestException {

        final String clientName = this.getClientName();
        final UserGroup userGroup = session.getUserGroup();
        // The lookup uses the name sent by the client; what happens for an unknown name is left to
        // the inherited getMBeanServer.
        final MBeanServer mbeanServer = this.getMBeanServer(userGroup, this.getMBeanServerName());

        // Validate
        session.validateAuthToken(this.getClientSessionAuthToken(), this.getMBeanServerName());
        // Runs after token validation, so a bad token is reported before this check; a second
        // connector for a server that is already connected is refused here.
        if (mbeanServer.isConnected())
            throw new RequestException(String.format("Server connector for %s already connected.", Utils.quote(this.getMBeanServerName())));

        // The config member is keyed by the resolved server's name, with -1 as the last argument,
        // as in the URL variant.
        final SessionConfigMember configMember = this.getConfigMember(session, mbeanServer.getName(), -1);

        // Authentication passed
        try {
            this.setConnectorContext(new ServerConnectorContext(configMember,
                                                                session,
                                                                clientName,
                                                                mbeanServer,
                                                                this.isDynamicConnector(),
                                                                event,
                                                                this.getClientSideClientId()));
            // The request id ties the response back to this request, and the response reuses the
            // context just stored rather than building another.
            return new AuthenticateResponse(this.getRequestId(), this.getConnectorContext(), true, null);
        }
        catch (StatementException e) {
            // A StatementException raised while building the context is logged to the session and
            // rethrown as a RequestException with the same message.
            session.addLogEntry(logger, LogLevel.Error, true, e.getMessage());
            throw new RequestException("Unable to authenticate server name connector: " + e.getMessage());
        }
    }
}
