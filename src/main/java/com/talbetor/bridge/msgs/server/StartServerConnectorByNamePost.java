/*
 * Starts a ServerConnector on the client identified by MBean server name, then begins its
 * authentication. All connection parameters come from the generic start post's constructor. On the
 * client, executePostOnClient creates the connector, adds it to the bridge connection, and submits
 * an authenticate-by-name request through it, passing this post as the originating request.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.ServerConnector;
import com.talbetor.bridge.msgs.serverconnector.AuthenticateServerConnectorByNameRequest;
import com.talbetor.shellobjects.GenericSession;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.ObjectBridgeException;

public final class StartServerConnectorByNamePost
        extends StartGenericConnectorPost
        implements GenericPost {

    private static final long serialVersionUID = -7648379086389005360L;

    public StartServerConnectorByNamePost(final GenericSession session,
                                          final String mbeanServerName,
                                          final long checkPeriod,
                                          final boolean dynamicConnector) {
        // The name may be null; in that case the base constructor assigns a sequential "Unnamed-N"
        // name before the client name is derived from it.
        super(session, mbeanServerName, checkPeriod, dynamicConnector);
    }

    /**
     * Creates a ServerConnector and adds to the ClientBridgeConnection object. Submits a request to authenticate
     * with the new server.
     */
    public void executePostOnClient(final ClientBridgeConnection clientBridgeConnection,
                                    final GenericConnector genericConnector,
                                    final JmxConnectionContext jmxConnectionContext) throws ObjectBridgeException {

        final ServerConnector serverConnector =
                new ServerConnector(this.getClientName(),
                                    this.getClientSessionName(),
                                    this.getClientSessionAuthToken(),
                                    this.getMBeanServerName(),
                                    this.getCheckPeriod(),
                                    this.isDynamicConnector());
        // Registering precedes submit, so the bridge connection already holds the connector when
        // the request is sent.
        clientBridgeConnection.addConnector(serverConnector);
        // Unlike the client connector post, no port is sent; the request fields are taken from the
        // connector's getters, so version, client-side id and group come from the connector.
        serverConnector.submit(this,
                               new AuthenticateServerConnectorByNameRequest(serverConnector.getBridgeVersion(),
                                                                            serverConnector.getClientSideClientId(),
                                                                            serverConnector.getClientName(),
                                                                            serverConnector.getGroupName(),
                                                                            serverConnector.getAuthToken(),
                                                                            serverConnector.getMBeanServerName(),
                                                                            serverConnector.isDynamicConnector()));
    }

}
