/*
 * Manages a JMX client connection to a remote MBean server, reached either through a plain JMX
 * service URL or, in agent mode, by looking up an RMI server stub in a registry contacted over SSL
 * sockets. The constructor records the URL and, when a shell MBeanServer is given, adds a listener
 * that stamps connect and close times and reports status to that server's MBeans. initialConnect
 * either hands the connection to a keep-alive service or calls connect directly. connect builds a
 * new connector on each attempt and guards against concurrent attempts with the connected and
 * attempting flags, checked again under a lock on the env map. A notification listener on every
 * connector sets those flags and closes the connector when the connection closes, fails or loses
 * notifications.
 */
package com.talbetor.jmx;

import com.google.common.collect.Maps;
import com.talbetor.shellobjects.MBeanServer;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.io.IOException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;

import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnector;
import javax.management.remote.rmi.RMIServer;
import javax.rmi.ssl.SslRMIClientSocketFactory;

public class RemoteConnection extends NonBridgedConnection {

    /**
     * Passed to the connector factory, the RMIConnector and JMXConnector.connect, and also used as
     * the lock object in connect, so it must stay the same instance.
     */
    private final HashMap<String, Object> env = Maps.newHashMap();
    /**
     * Current connector, or null when none is held; closeJmxConnector clears it before closing the
     * old one.
     */
    private JMXConnector jmxConnector = null;
    /**
     * Future returned by the keep-alive service; closeJmxConnection cancels it.
     */
    private ScheduledFuture<?> scheduledFuture = null;
    private final boolean keepAlive;
    private String url;
    private JMXServiceURL serviceUrl;
    private boolean useAgent;

    public RemoteConnection(String url,
                            boolean useAgent) throws StatementException {

        // With no shell MBeanServer, no status listener is added, and keepAlive is false, so
        // initialConnect connects at once.
        this(null, "", url, Utils.getJmxServiceUrl(url), useAgent, false);
    }

    public RemoteConnection(MBeanServer mbeanServer,
                            String name, String url,
                            JMXServiceURL serviceUrl,
                            boolean useAgent,
                            boolean keepAlive) {

        super(mbeanServer, name);

        this.useAgent = useAgent;

        this.keepAlive = keepAlive;

        setServiceUrl(url, serviceUrl);

        // The callbacks use the shell server and its status MBeans, so they are only registered
        // when a server is supplied.
        if (mbeanServer != null)
            this.addListener
                    (
                            new JmxConnectionListener() {
                                @Override
                                public void onJmxConnectSuccess() {

                                    mbeanServer.initMBeanListenersFromDbms();

                                    setLastConnectActionTime(System.currentTimeMillis());

                                    getMBeanServerMBean()
                                            .fireConnectionStatusChange(true, getMBeanServer().getName());

                                    getMBeanServerAdminMBean()
                                            .fireConnectionStatusChange(true, getMBeanServer().getName());
                                }

                                @Override
                                public void onJmxConnectionClosed() {

                                    setLastConnectActionTime(System.currentTimeMillis());

                                    getMBeanServerMBean()
                                            .fireConnectionStatusChange(false, getMBeanServer().getName());

                                    getMBeanServerAdminMBean()
                                            .fireConnectionStatusChange(false, getMBeanServer().getName());
                                }
                            });
    }

    public void initialConnect(JmxConnectionKeepAliveService keepAliveService)
            throws StatementException {

        // With keep-alive on, this method only registers with the service and keeps the future; it
        // does not call connect itself.
        if (keepAlive)
            scheduledFuture = keepAliveService.add(this);

        else
            connect();
    }

    public void setScheduledFuture(ScheduledFuture<?> scheduledFuture) {
        this.scheduledFuture = scheduledFuture;
    }

    public ScheduledFuture<?> getScheduledFuture() {
        return this.scheduledFuture;
    }

    /**
     * url is kept for toString and error messages, while serviceUrl is what newJmxConnector
     * actually uses, so callers should pass matching values.
     */
    public void setServiceUrl(String url, JMXServiceURL serviceURL) {
        this.url = url;
        this.serviceUrl = serviceURL;
    }

    public void setUseAgent(boolean useAgent) {
        this.useAgent = useAgent;
    }

    private JMXConnector newJmxConnector(JMXServiceURL serviceUrl,
                                         boolean useAgent)
            throws StatementException {
        try {

            JMXConnector jmxConnector;

            // Without the agent, the factory returns an unconnected connector; the network
            // connection happens later in connect.
            if (!useAgent) {
                jmxConnector = JMXConnectorFactory.newJMXConnector(serviceUrl, getEnv());
            } else {
                final SslRMIClientSocketFactory csf = new SslRMIClientSocketFactory();
                final Registry registry =
                        LocateRegistry.getRegistry(serviceUrl.getHost(), serviceUrl.getPort(), csf);
                final String path = serviceUrl.getURLPath();
                // The endpoint is the text after the last slash of the URL path, so a path of
                // "/server" looks up "server"; a path with no slash, such as an empty one, falls
                // back to "jmxrmi".
                final String endpoint =
                        (path.contains("/"))
                                ? path.substring(path.lastIndexOf("/") + 1, path.length())
                                : "jmxrmi";
                final RMIServer stub = (RMIServer) registry.lookup(endpoint);
                jmxConnector = new RMIConnector(stub, getEnv());
            }

            // OPENED is the only place in this class that sets the connected flag, and it also
            // ends the attempting state that connect started.
            final NotificationListener listener =
                    new NotificationListener() {
                        public void handleNotification(Notification notification,
                                                       Object o) {

                            final String type = notification.getType();

                            if (type.equals(JMXConnectionNotification.OPENED)) {
                                getRemoteLogger().info("JMXConnection opened CB " + RemoteConnection.this);
                                setJmxConnectionStatus(true);
                                setAttemptingToConnectStatus(false);
                            } else if (type.equals(JMXConnectionNotification.CLOSED)) {
                                // The guard stops repeat handling: after closeJmxConnection nulls
                                // and closes the connector, this CLOSED event clears the flag, and
                                // its own closeJmxConnector call finds no connector and does
                                // nothing.
                                if (isJmxConnected()) {
                                    getRemoteLogger().info("JMXConnection closed CB " + RemoteConnection.this);
                                    setJmxConnectionStatus(false);
                                    try {
                                        closeJmxConnector();
                                    } catch (StatementException e) {
                                        getRemoteLogger().error(e);
                                    }
                                }
                            } else if (type.equals(JMXConnectionNotification.FAILED)) {
                                getRemoteLogger().info("JMXConnection failed CB " + RemoteConnection.this);
                                try {
                                    closeJmxConnector();
                                } catch (StatementException e) {
                                    getRemoteLogger().error(e);
                                }
                            } else if (type.equals(JMXConnectionNotification.NOTIFS_LOST)) {
                                getRemoteLogger().info("JMXConnection notifications lost CB " + RemoteConnection.this);
                                try {
                                    closeJmxConnector();
                                } catch (StatementException e) {
                                    getRemoteLogger().error(e);
                                }
                            }
                        }
                    };

            // The listener is added before connect is called so that the OPENED event from that
            // call is seen.
            jmxConnector.addConnectionNotificationListener(listener, null, null);

            return jmxConnector;

        } catch (Exception e) {
            // Any failure, such as a bad URL, a registry lookup error or a failed cast of the
            // stub, reaches connect as a StatementException, which resets the attempt state.
            throw new StatementException(e);
        }
    }

    private HashMap<String, Object> getEnv() {
        return env;
    }

    private String getMBeanServerUrl() {
        return this.url;
    }

    private JMXServiceURL getServiceUrl() {
        return this.serviceUrl;
    }

    private JMXConnector getJmxConnector() {
        return jmxConnector;
    }

    private void setJmxConnector(JMXConnector jmxConnector) {
        this.jmxConnector = jmxConnector;
    }

    public void connect() throws StatementException {

        // Unlocked check first to avoid locking in the common case; the same check is repeated
        // under the lock so only one thread builds a connector.
        if (isJmxConnected() || isAttemptingToConnect()) {
            return;
        }

        synchronized (getEnv()) {
            if (isJmxConnected() || isAttemptingToConnect()) {
                return;
            }

            try {
                // Set before building the connector; cleared by the OPENED notification or by the
                // catch blocks below.
                setAttemptingToConnectStatus(true);

                setJmxConnector(newJmxConnector(getServiceUrl(), useAgent));

                getJmxConnector().connect(getEnv());
                getRemoteLogger().info(String.format("Connected to %s", this));
            } catch (StatementException e) {
                // Clear the attempt flag so later connects are not skipped
                setAttemptingToConnectStatus(false);
                setJmxConnector(null);
                throw e;
            } catch (IOException e) {
                setAttemptingToConnectStatus(false);
                setJmxConnector(null);
                setJmxConnectFailureMsg(e.getMessage() + " at " + new Date());
                for (JmxConnectionListener listener : getJmxConnectionListeners()) {
                    listener.onJmxConnectFailure(getJmxConnectFailureMsg());
                }
                throw new StatementException(getMBeanServerUrl(), e);
            } catch (RuntimeException e) {
                setAttemptingToConnectStatus(false);
                setJmxConnector(null);
                throw e;
            }
        }
    }

    public void closeJmxConnection() throws StatementException {
        getRemoteLogger().info(String.format("Closing %s", this));

        // Cancels the keep-alive task, interrupting it if it is running, before the connector is
        // closed.
        if (getScheduledFuture() != null) {
            getScheduledFuture().cancel(true);
        }

        closeJmxConnector();
    }

    /**
     * Unlike closeJmxConnection, this leaves any keep-alive future scheduled and closes only the
     * connector.
     */
    public void forceReconnect() throws StatementException {

        getRemoteLogger().info(String.format("Closing %s to force reconnect.", this));

        closeJmxConnector();
    }

    private void closeJmxConnector() throws StatementException {
        final JMXConnector conn = getJmxConnector();

        if (conn != null) {

            // The field is cleared before close so that a re-entrant call from the CLOSED
            // notification finds null and returns.
            setJmxConnector(null);

            try {

                conn.close();

            } catch (IOException e) {
                throw new StatementException(e);
            }
        }
    }

    public MBeanServerConnection getJmxMBeanServer() throws StatementException {

        // Relies on the connected flag set by the OPENED notification rather than on whether a
        // connector is held.
        if (!isJmxConnected()) {
            throw new StatementException(String.format("%s not connected.", this));
        }

        try {
            return getJmxConnector().getMBeanServerConnection();
        } catch (IOException e) {
            throw new StatementException(e);
        }
    }

    private String getJmxUrlDesc() {
        // Agent mode shows the registry host and port, e.g. "host:9999"; otherwise the URL string
        // as given.
        return this.useAgent
                ? getServiceUrl().getHost() + ":" + getServiceUrl().getPort()
                : getMBeanServerUrl();
    }

    public String toString() {
        return String.format("%s %s [%s]",
                this.useAgent ? "JmxAgent" : "MBeanServer",
                Utils.quote(getName()),
                getJmxUrlDesc());
    }
}
