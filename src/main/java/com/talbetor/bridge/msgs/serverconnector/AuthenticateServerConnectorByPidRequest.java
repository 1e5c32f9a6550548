/*
 * Performs server-side authentication of a server connector for a local JVM identified by process
 * id; this is the request sent by the regex start post. Instead of looking up a configured MBean
 * server, authenticateOnServer creates a new MBeanServer from the pid and its description. It
 * validates the session auth token against that description and stores a ServerConnectorContext
 * with no config member. It then logs the creation to the session before returning a successful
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
import com.talbetor.shellobjects.UserGroup;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.LogLevel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.MessageEvent;

public final class AuthenticateServerConnectorByPidRequest extends AuthenticateRequest {

    private static final long serialVersionUID = -6241585066771535699L;
    private static final Log logger = LogFactory.getLog(AuthenticateServerConnectorByPidRequest.class);

    /**
     * Both fields come from the client's resolved virtual machine descriptor: the parsed numeric
     * id and the description text.
     */
    private final int pid;
    private final String pidDesc;

    public AuthenticateServerConnectorByPidRequest(final String bridgeVersion,
                                                   final long clientSideClientId,
                                                   final String clientName,
                                                   final String clientSessionName,
                                                   final String clientSessionAuthToken,
                                                   final String mbeanServerName,
                                                   final int pid,
                                                   final String pidDesc) {
        // Always passes true as the dynamic flag, so pid connectors are dynamic whatever the
        // caller asked for.
        super(bridgeVersion, clientSideClientId, clientName, clientSessionName, clientSessionAuthToken, mbeanServerName, true);
        this.pid = pid;
        this.pidDesc = pidDesc;
    }

    public AuthenticateResponse authenticateOnServer(final ServerBridgeConnection serverConnection,
                                                     final GenericSession session,
                                                     final MessageEvent event)
            throws RequestException {

        final String clientName = this.getClientName();
        final UserGroup userGroup = session.getUserGroup();
        final String name = this.getMBeanServerName();

        // Create a server connector using the pid
        try {
            // The server object is built before the token is validated, and validation is against
            // pidDesc rather than the MBean server name. Unlike the name and URL variants, there
            // is no already-connected check, and the context gets a null config member.
            final MBeanServer mbeanServer =
                    new MBeanServer(userGroup, name, false, false, null, false, "", this.pid, this.pidDesc);

            // Validate
            session.validateAuthToken(this.getClientSessionAuthToken(), this.pidDesc);

            // Authentication passed
            this.setConnectorContext(new ServerConnectorContext(null,
                                                                session,
                                                                clientName,
                                                                mbeanServer,
                                                                this.isDynamicConnector(),
                                                                event,
                                                                this.getClientSideClientId()));
            // The log names the connector by the created MBean server's name, read back through
            // the stored context, and shows pidDesc in brackets.
            session.addLogEntry(logger,
                                LogLevel.Info,
                                true,
                                String.format("ServerConnector \"%s\" created for pid [%s].",
                                              this.getConnectorContext().getMBeanServer().getName(),
                                              this.pidDesc));

            return new AuthenticateResponse(this.getRequestId(), this.getConnectorContext(), true, null);
        }
        catch (StatementException e) {
            // A StatementException raised anywhere in the try block is logged to the session and
            // turned into a RequestException naming the pid connector.
            session.addLogEntry(logger, LogLevel.Error, true, e.getMessage());
            throw new RequestException("Unable to authenticate server pid connector: " + e.getMessage());
        }
    }
}
