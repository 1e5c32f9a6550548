/*
 * Starts a ClientConnector on the client side from session details and a port sent by the server,
 * then opens its authentication exchange. The generic start post's constructor resolves the MBean
 * server name and the client name; this class adds only the port. On the client,
 * executePostOnClient builds the connector, registers it with the bridge connection, and submits
 * an authentication request through it, tagged with this post.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.ClientConnector;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.clientconnector.AuthenticateClientConnectorRequest;
import com.talbetor.shellobjects.GenericSession;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.ObjectBridgeException;

public final class StartClientConnectorPost
        extends StartGenericConnectorPost
        implements GenericPost {

    private static final long serialVersionUID = 2547581845311033395L;

    /**
     * Port handed to the new ClientConnector and echoed back in the authentication request through
     * the connector's getter.
     */
    private final int port;

    public StartClientConnectorPost(final GenericSession session,
                                    final String mbeanServerName,
                                    final int port,
                                    final long checkPeriod,
                                    final boolean dynamicConnector) {
        super(session, mbeanServerName, checkPeriod, dynamicConnector);
        this.port = port;
    }

    /**
     * Creates a ClientConnector and adds to the ClientBridgeConnection object. Submits a request to authenticate
     * with the new server.
     */
    public void executePostOnClient(final ClientBridgeConnection clientBridgeConnection,
                                    final GenericConnector genericConnector,
                                    final JmxConnectionContext jmxConnectionContext) throws ObjectBridgeException {
        final ClientConnector clientConnector =
                new ClientConnector(this.getClientName(),
                                    this.getClientSessionName(),
                                    this.getClientSessionAuthToken(),
                                    this.getMBeanServerName(),
                                    this.port,
                                    this.getCheckPeriod(),
                                    this.isDynamicConnector());
        // The connector is registered with the bridge connection before anything is submitted on
        // it, so it is already known there when the authentication exchange starts.
        clientBridgeConnection.addConnector(clientConnector);
        // The request's values are read back from the connector rather than from this post, so any
        // value the connector itself supplies, such as version, client-side id or group, is what
        // gets authenticated.
        clientConnector.submit(this,
                               new AuthenticateClientConnectorRequest(clientConnector.getBridgeVersion(),
                                                                      clientConnector.getClientSideClientId(),
                                                                      clientConnector.getClientName(),
                                                                      clientConnector.getGroupName(),
                                                                      clientConnector.getAuthToken(),
                                                                      clientConnector.getMBeanServerName(),
                                                                      clientConnector.getPort(),
                                                                      clientConnector.isDynamicConnector()));
    }
}
