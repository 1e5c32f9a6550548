/*
 * Opens a JMX connection on the client for a bridged connection described by the server. The
 * constructor snapshots name, URL, service URL and agent flag from the bridged connection, because
 * that connection is transient and is not sent. On the client, executePostOnClient builds either
 * an in-process or a remote connection and installs it as the server connector's connection
 * context. It then reports connect status back through the server connector.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.BridgedConnection;
import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.ServerConnector;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.jmx.JmxConnectionListener;
import com.talbetor.jmx.LocalPlatformConnection;
import com.talbetor.jmx.NonBridgedConnection;
import com.talbetor.jmx.RemoteConnection;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.polydsl.grammar.StatementException;

import javax.management.MBeanServer;
import javax.management.remote.JMXServiceURL;

public final class OpenJmxConnectionPost
        extends JmxConnectionRequest
        implements GenericPost {

    private static final long serialVersionUID = -8289006738483412557L;

    /**
     * Snapshot of the bridged connection's settings, filled once in the constructor and read only
     * on the client side.
     */
    private final String name;
    private final String url;
    private final JMXServiceURL serviceUrl;
    private final boolean useAgent;

    public OpenJmxConnectionPost(final BridgedConnection bridgedConnection) {
        setBridgedConnection(bridgedConnection);
        this.name = this.getBridgedConnection().getName();
        this.url = this.getBridgedConnection().getUrl();
        this.serviceUrl = this.getBridgedConnection().getServiceUrl();
        this.useAgent = this.getBridgedConnection().useAgent();
    }

    @Override
    public void executePostOnClient(final ClientBridgeConnection clientBridgeConnection,
                                    final GenericConnector genericConnector,
                                    final JmxConnectionContext jmxConnectionContext) throws StatementException {
        // The cast requires this post to be executed through a ServerConnector; any other
        // connector type raises ClassCastException.
        final ServerConnector serverConnector = (ServerConnector) genericConnector;
        final NonBridgedConnection conn;

        // A URL the config classifies as local is served by the client's own MBeanServer for that
        // URL rather than by a network connection.
        if (TalbeTorConfig.isLocalUrl(this.url)) {
            final MBeanServer mbeanServer = ClientBridgeConnection.getSingleton().getLocalJmxConnection(url);
            conn = new LocalPlatformConnection(null, this.name, mbeanServer);
        }
        else {
            conn = new RemoteConnection(null, this.name, this.url, this.serviceUrl, this.useAgent, true);
        }

        conn.setRemoteLogger(genericConnector.getConnectorLogger());
        serverConnector.setJmxConnectionContext(new JmxConnectionContext(conn));

        // A local platform connection reports success immediately without a listener; remote
        // connections report success, failure or closing through the listener below.
        if (conn.isLocalPlatformConnection()) {
            serverConnector.sendStatusUpdate(this, JmxConnectionListener.Type.JMX_CONNECT_SUCCESS, null);
        }
        else {
            conn.addListener(new JmxConnectionListener() {
                public void onJmxConnectSuccess() {
                    serverConnector.sendStatusUpdate(OpenJmxConnectionPost.this, Type.JMX_CONNECT_SUCCESS, null);
                }

                public void onJmxConnectFailure(final String msg) {
                    serverConnector.sendStatusUpdate(OpenJmxConnectionPost.this, Type.JMX_CONNECT_FAILURE, msg);
                }

                public void onJmxConnectionClosed() {
                    serverConnector.sendStatusUpdate(OpenJmxConnectionPost.this, Type.JMX_CONNECTION_CLOSED, null);
                }
            });
        }

        // The listener is attached before initialConnect, so events from the first connect attempt
        // are relayed; the server connector's keep-alive service is handed to the connection here.
        conn.initialConnect(serverConnector.getKeepAliveService());
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " to " + this.url;
    }
}
