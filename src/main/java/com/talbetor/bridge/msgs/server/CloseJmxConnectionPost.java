/*
 * Closes the JMX connection held by the context and, for a local platform connection, sends a
 * JMX_CONNECTION_CLOSED status update through the connector.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.BridgedConnection;
import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.ServerConnector;
import com.talbetor.jmx.JmxConnectionListener;
import com.talbetor.jmx.NonBridgedConnection;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.polydsl.grammar.StatementException;

public final class CloseJmxConnectionPost
        extends JmxConnectionRequest
        implements GenericPost {
    private static final long serialVersionUID = 9085704888128977770L;

    /**
     * The bridged connection is stored through the setter inherited from JmxConnectionRequest;
     * this class keeps no other state.
     */
    public CloseJmxConnectionPost(final BridgedConnection bridgedConnection) {
        this.setBridgedConnection(bridgedConnection);
    }

    @Override
    public void executePostOnClient(final ClientBridgeConnection clientConnection,
                                    final GenericConnector connector,
                                    final JmxConnectionContext context)
            throws StatementException {
        final NonBridgedConnection conn = context.getNonBridgedConnection();

        conn.closeJmxConnection();

        // Only local platform connections trigger the update, and the connector must then be a
        // ServerConnector or the cast throws ClassCastException. The update is sent after the
        // close, with a null third argument.
        if (conn.isLocalPlatformConnection()) {
            final ServerConnector serverConnector = (ServerConnector) connector;
            serverConnector.sendStatusUpdate(this, JmxConnectionListener.Type.JMX_CONNECTION_CLOSED, null);
        }
    }
}
