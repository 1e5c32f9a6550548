/*
 * Performs server-side authentication of a server connector that reaches its MBean server through
 * a JMX URL; this is the request sent by the URL start post. authenticateOnServer creates a new
 * MBeanServer for the URL under the session's user group and validates the session auth token
 * against the URL. It refuses a server that is already connected, then looks up the session config
 * member by URL and stores a ServerConnectorContext. It answers with a successful
 * AuthenticateResponse.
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

public final class AuthenticateServerConnectorByUrlRequest extends AuthenticateRequest {

    private static final long serialVersionUID = 6164690703107762001L;
    private static final Log logger = LogFactory.getLog(AuthenticateServerConnectorByUrlRequest.class);

    /**
     * Used three times on the server: as the address of the new MBeanServer, as the value the auth
     * token is checked against, and as the key for the config member.
     */
    private final String url;

    public AuthenticateServerConnectorByUrlRequest(final String bridgeVersion,
                                                   final long clientSideClientId,
                                                   final String clientName,
                                                   final String clientSessionName,
                                                   final String clientSessionAuthToken,
                                                   final String mbeanServerName,
                                                   final String url,
                                                   final boolean dynamicConnector) {
        // The dynamic flag is forwarded from the caller, unlike the pid request, which forces it
        // on.
        super(bridgeVersion, clientSideClientId, clientName, clientSessionName, clientSessionAuthToken, mbeanServerName, dynamicConnector);
        this.url = url;
    }

    private String getUrl() {
        return this.url;
    }

    public AuthenticateResponse authenticateOnServer(final ServerBridgeConnection serverConnection,
                                                     final GenericSession session,
                                                     final MessageEvent event)
            throws RequestException {

        final String clientName = this.getClientName();
        final UserGroup userGroup = session.getUserGroup();
        final String name = this.getMBeanServerName();

        // The MBeanServer is built with the URL, a pid of -1 and a null description, the reverse
        // of the pid variant, which passes no URL but a real pid and description.
        try {
            // Create a server connector using the url
            final MBeanServer mbeanServer =
                    new MBeanServer(userGroup, name, true, false,
                                    this.getUrl(), false, "", -1, null);

            // Validate
            session.validateAuthToken(this.getClientSessionAuthToken(), this.getUrl());
            // Raised before the context is set, so a refused connection leaves this request
            // without a connector context.
            if (mbeanServer.isConnected())
                throw new RequestException(String.format("Server connector for %s already connected.",
                                                         Utils.quote(this.getMBeanServerName())));

            // Keyed by the URL rather than by the server name the name variant uses; -1 is passed
            // as in that variant.
            final SessionConfigMember configMember = this.getConfigMember(session, this.getUrl(), -1);

            // Authentication passed
            this.setConnectorContext(new ServerConnectorContext(configMember,
                                                                session,
                                                                clientName,
                                                                mbeanServer,
                                                                this.isDynamicConnector(),
                                                                event,
                                                                this.getClientSideClientId()));
            return new AuthenticateResponse(this.getRequestId(), this.getConnectorContext(), true, null);
        }
        catch (StatementException e) {
            // A StatementException from any step in the try block is logged to the session and
            // rethrown as a RequestException naming the URL connector.
            session.addLogEntry(logger, LogLevel.Error, true, e.getMessage());
            throw new RequestException("Unable to authenticate server url connector: " + e.getMessage());
        }
    }
}
