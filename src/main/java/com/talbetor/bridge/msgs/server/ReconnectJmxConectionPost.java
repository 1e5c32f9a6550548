/*
 * Applies updated connection settings from a bridged connection to the client's existing remote
 * JMX connection, and reconnects it only if it is currently connected. The constructor copies the
 * URL, service URL and agent flag, which are the values carried to the client.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.BridgedConnection;
import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.jmx.RemoteConnection;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.polydsl.grammar.StatementException;

import javax.management.remote.JMXServiceURL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ReconnectJmxConectionPost
        extends JmxConnectionRequest
        implements GenericPost {

    private static final long serialVersionUID = 8432945909072237548L;

    private static final Log logger = LogFactory.getLog(ReconnectJmxConectionPost.class);

    private final String url;
    private final JMXServiceURL serviceUrl;
    private final boolean useAgent;

    public ReconnectJmxConectionPost(final BridgedConnection bridgedConnection) {
        setBridgedConnection(bridgedConnection);
        this.url = this.getBridgedConnection().getUrl();
        this.serviceUrl = this.getBridgedConnection().getServiceUrl();
        this.useAgent = this.getBridgedConnection().useAgent();
    }

    @Override
    public void executePostOnClient(final ClientBridgeConnection clientBridgeConnection,
                                    final GenericConnector genericConnector,
                                    final JmxConnectionContext jmxConnectionContext) throws StatementException {
        // The existing connection must be a RemoteConnection; any other kind raises
        // ClassCastException here, and this method does not catch it.
        final RemoteConnection conn = (RemoteConnection) jmxConnectionContext.getNonBridgedConnection();
        // Settings are updated even when the connection is down, so they are in place for any
        // later connect; only a live connection is torn down and rebuilt by forceReconnect.
        conn.setServiceUrl(this.url, this.serviceUrl);
        conn.setUseAgent(this.useAgent);

        // Only reconnect if connected
        if (conn.isJmxConnected())
            conn.forceReconnect();
    }

}
