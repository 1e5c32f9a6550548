/*
 * Connector tied to one named MBean server; it relays JMX connection status to the bridge server
 * as posts. When the bridge channel disconnects, the listener queues shutdown on the disconnect
 * executor, and isReadyForReconnect stays false until that task finishes. Shutdown stops status
 * updates first, then closes the current JMX connection if there is one.
 */
package com.talbetor.bridge;

import com.talbetor.bridge.msgs.server.JmxConnectionRequest;
import com.talbetor.bridge.msgs.serverconnector.UpdateJmxConnectionStatusPost;
import com.talbetor.jmx.JmxConnectionKeepAliveService;
import com.talbetor.jmx.JmxConnectionListener;
import com.melrotia.util.PropertyUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;

/**
 * Connector that links a talbetor server to an MBean server over JMX.
 */
@SuppressWarnings("UnusedDeclaration")
public class ServerConnector extends GenericConnector {
    private final ExecutorService disconnectExecutor = newIdleEndingSingleThreadExecutor();
    private final AtomicBoolean updateStatus = new AtomicBoolean(true);
    private JmxConnectionContext jmxConnectionContext = null;
    /**
     * Volatile, so isReadyForReconnect on another thread sees the future set by the disconnect
     * listener.
     */
    private volatile Future<?> disconnectFuture = null;
    private final String mbeanServerName;
    private final JmxConnectionKeepAliveService keepAliveService;

    /**
     * @param serverConnectorName Name of the server connector
     * @param mbeanServerName JMX server to connect to
     */
    public ServerConnector(final String serverConnectorName, final String serverGroup, final String authToken, final String mbeanServerName,
                           long checkPeriod, final boolean dynamicConnector) {
        super(serverGroup, serverConnectorName, authToken, dynamicConnector);
        this.mbeanServerName = mbeanServerName;
        this.keepAliveService = new JmxConnectionKeepAliveService(getConnectorLogger());
        // The check period is stored through PropertyUtils under a fixed property key, not in this
        // instance.
        PropertyUtils.setProperty("jmx.remote.x.client.connection.check.period", checkPeriod);
        setListener(new ClientBridgeConnectionListener() {
            @Override
            public void onConnectionDisconnect(final ChannelHandlerContext ctx, final ChannelStateEvent event) {
                // Shutdown runs on its own executor, not on the thread reporting the disconnect,
                // and its future is kept to gate reconnects.
                disconnectFuture = disconnectExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        shutdown();
                    }
                });
            }
        });
    }

    @Override
    public boolean isReadyForReconnect() {
        // Ready when no disconnect has happened yet or the queued shutdown has finished.
        return (this.disconnectFuture == null || this.disconnectFuture.isDone());
    }

    public JmxConnectionKeepAliveService getKeepAliveService() {
        return this.keepAliveService;
    }

    public String getMBeanServerName() {
        return this.mbeanServerName;
    }

    /**
     * Enables or disables ServerConnector status updates
     *
     * @param val true to send status updates, false to stop them
     */
    public void setUpdateStatus(final boolean val) {
        this.updateStatus.set(val);
    }

    @Override
    public void shutdown() {
        // Updates are turned off before the JMX connection closes, so sendStatusUpdate sends
        // nothing during or after teardown.
        setUpdateStatus(false);
        if (getJmxConnectionContext() != null)
            closeJmxConnection();
    }

    public void setJmxConnectionContext(final JmxConnectionContext jmxConnectionContext) {
        this.jmxConnectionContext = jmxConnectionContext;
    }

    @Override
    protected JmxConnectionContext getJmxConnectionContext() {
        return this.jmxConnectionContext;
    }

    public void closeJmxConnection() {
        getRemoteLogger().info(String.format("Closing JmxConnection [%s]", getJmxConnectionContext()));
        try {
            getJmxConnectionContext().getNonBridgedConnection().closeJmxConnection();
            // The context is cleared only after a successful close; if the close throws, the error
            // is logged and the context is kept, so a later shutdown tries again.
            setJmxConnectionContext(null);
        }
        catch (Throwable e) {
            getRemoteLogger().error(e);
        }
    }

    @Override
    public String getConnectionDesc() {
        return String.format("Server connector %s to %s", getServerSideClientName(), getServerUrl());
    }

    public void sendStatusUpdate(final JmxConnectionRequest rfs, final JmxConnectionListener.Type type, final String msg) {

        // While updates are enabled, the status is posted with the bridged JMX connection id of
        // the request; once disabled, it is dropped silently.
        if (this.updateStatus.get()) {
            long jmxConnectionId = rfs.getBridgedJmxConnectionId();
            submitNoException(rfs, new UpdateJmxConnectionStatusPost(jmxConnectionId, type, msg));
        }
    }

    @Override
    public String toString() {
        return String.format("%s %s [%s]", this.getClass().getSimpleName(), getMBeanServerName(), getServerSideClientName());
    }
}
