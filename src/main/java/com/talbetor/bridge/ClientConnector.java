/*
 * Runs a JMX connector server for one MBean server name and port once the bridge authenticates
 * this connector, and releases it when the bridge connection drops. The listener installed in the
 * constructor drives this: onAuthenticateSuccess calls startRmiServer, and onConnectionDisconnect
 * calls shutdown, which calls stopRmiServer. Two flags record whether a start ever succeeded and
 * whether the server is still running, so a stop with nothing to do can log why.
 * Notification-listener and server-status changes go to the server as posts through the inherited
 * submit.
 */
package com.talbetor.bridge;

import com.talbetor.bridge.msgs.clientconnector.UpdateConnectorServerStatusPost;
import com.talbetor.bridge.msgs.clientconnector.UpdateNotificationListenersPost;
import com.talbetor.bridge.msgs.commonconnector.AuthenticateResponse;
import com.talbetor.rmi.TalbeTorConnectorServer;
import com.talbetor.rmi.ServerProvider;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.util.Utils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.remote.JMXServiceURL;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.MessageEvent;

public class ClientConnector
    extends GenericConnector {

  /**
   * Set true by each successful start and never cleared here, so after a stop the next stop is
   * reported as "not running" rather than "never started".
   */
  private final AtomicBoolean              rmiServerStarted = new AtomicBoolean(false);
  private final AtomicBoolean              rmiServerRunning = new AtomicBoolean(false);
  /**
   * Kept after a stop so the stop log line can still show the address.
   */
  private JMXServiceURL                    serviceUrl       = null;
  private TalbeTorConnectorServer           rmiConnectorServer    = null;
  private final String                     mbeanServerName;
  private final String                     hostName;
  private final int                        port;
  private final long                       checkPeriod;

  public ClientConnector(final String clientName,
                         final String groupName,
                         final String authToken,
                         final String mbeanServerName,
                         final int port,
                         final long checkPeriod,
                         final boolean dynamicConnector) {
    super(groupName, clientName, authToken, dynamicConnector);

    this.mbeanServerName = mbeanServerName;
    // Resolved once at construction; startRmiServer combines it with port to build the JMX service
    // URL.
    this.hostName = Utils.getHostName();
    this.port = port;
    this.checkPeriod = checkPeriod;

    setListener(new ClientBridgeConnectionListener() {
        @Override
        public void onAuthenticateSuccess(final ChannelHandlerContext ctx,
                                          final MessageEvent event,
                                          final AuthenticateResponse response) {
          try {
            // Any IOException thrown while getting, wiring or starting the server is caught inside
            // startRmiServer, so the one that reaches the catch below comes from building the
            // service URL.
            startRmiServer();
          }
          catch (IOException e) {
            getRemoteLogger().error("Unable to start client connector listener: " + Utils.stripNL(e.getMessage()));
          }
        }

        @Override
        public void onConnectionDisconnect(final ChannelHandlerContext ctx, final ChannelStateEvent event) {
          shutdown();
        }
      });
  }

  public void shutdown() {
    stopRmiServer();
  }

  private AtomicBoolean getRmiServerRunning() {
    return rmiServerRunning;
  }

  private AtomicBoolean getRmiServerStarted() {
    return rmiServerStarted;
  }

  private void startRmiServer()
      throws IOException {

    this.serviceUrl = Utils.getJmxServiceUrl(getHostName(), getPort());

    // The server and its proxy MBean server get this connector and the logger before start(), so
    // both are wired when the server begins listening.
    try {
      this.rmiConnectorServer = ServerProvider.getConnectorServer(this, this.serviceUrl, this.checkPeriod);
      getRmiConnectorServer().setClientConnector(this);
      getRmiConnectorServer().getProxyMBeanServer().setClientConnector(this);
      getRmiConnectorServer().setRemoteLogger(getConnectorLogger());
      getRmiConnectorServer().start();
    }
    catch (IOException e) {
      getRemoteLogger().error(e);
      // A server already taken from ServerProvider is marked not in use and the reference dropped;
      // the flags stay as they were because the method returns before setting them.
      if (this.rmiConnectorServer != null)
        this.rmiConnectorServer.setInUse(false);
      this.rmiConnectorServer = null;
      return;
    }

    // Flags are set only after start() returns, so a failed start is never counted as running.
    getRmiServerStarted().set(true);
    getRmiServerRunning().set(true);
    getRemoteLogger().info(String.format("Started MBeanserver %s listening on [%s]", Utils.quote(getMBeanServerName()),
                                         this.serviceUrl));
  }

  private void stopRmiServer() {
    // Three cases: no start ever succeeded, already stopped, or running; only the last one
    // releases the server.
    if (!getRmiServerStarted().get()) {
      getRemoteLogger().error(String.format("Stopping %s:%d but never started it",
                                            getMBeanServerName(), getPort()));
    }
    else if (!getRmiServerRunning().get()) {
      getRemoteLogger().error(String.format("Stopping %s:%d but it is not running",
                                            getMBeanServerName(), getPort()));
    }
    else {
      // Running is cleared first, then the server is released with setInUse(false) and the
      // reference dropped.
      getRmiServerRunning().set(false);
      getRmiConnectorServer().setInUse(false);
      this.rmiConnectorServer = null;
      getRemoteLogger().info(String.format("Stopped MBeanserver %s listening on [%s]", Utils.quote(getMBeanServerName()),
                                           this.serviceUrl));
    }
  }

  public TalbeTorConnectorServer getRmiConnectorServer() {
    return this.rmiConnectorServer;
  }

  public int getPort() {
    return this.port;
  }

  public String getMBeanServerName() {
    return this.mbeanServerName;
  }

  public String getHostName() {
    return this.hostName;
  }

  public String getConnectionDesc() {
    return String.format("Client connector %s for MBeanServer %s @ %s",
                         getServerSideClientName(),
                         getMBeanServerName(),
                         getServerUrl());
  }

  /**
   * Sends every notification id held by the manager in one post, together with the pause flag.
   */
  public void updateNotificationListeners(boolean pause)
      throws ObjectBridgeException {
    final String[] notificationIds = getNotificationContextManager().getNotificationIds();
    submit(new UpdateNotificationListenersPost(notificationIds, pause));
  }

  public void updateConnectorServerStatus(TalbeTorConnectorServer.Event event,
                                          String connectionId,
                                          String message,
                                          int lastCount) {
    // Submit failures are only logged locally, so the caller never sees an exception.
    try {
      submit(new UpdateConnectorServerStatusPost(event, connectionId, message, lastCount));
    }
    catch (ObjectBridgeException e) {
       localLogger.error(e);
    }
  }

  /**
   * Example: MBean server "jmx1", port 9010 and server-side name "clientA" give "ClientConnector
   * jmx1:9010 [clientA]"; before the server assigns a name, the brackets hold null.
   */
  public String toString() {
    return String.format("%s %s:%d [%s]", getClass().getSimpleName(), getMBeanServerName(), getPort(),
                         getServerSideClientName());
  }
}
