/*
 * Represents one client connector as a shell object tied to a session and to the group's client
 * connector admin, identified by its MBean server's name and a port. The constructor installs a
 * lifecycle listener, stores the port, builds the connector MBean and then fires the
 * constructor-complete event, which runs the listener's registration steps. Deletion runs the
 * reverse steps through the same listener. The object also keeps recent server status posts, a
 * client count set by callers, and the MBean listeners added through addMBeanListener; on delete,
 * those listeners and the JMX connection's notification listeners are removed.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Lists;
import com.talbetor.bridge.NotificationContext;
import com.talbetor.bridge.NotificationContextManager;
import com.talbetor.bridge.msgs.clientconnector.UpdateConnectorServerStatusPost;
import com.talbetor.jmx.JmxConnection;
import com.talbetor.mbeans.connections.connectors.ClientConnectorAdminMBean;
import com.talbetor.mbeans.connections.connectors.ClientConnectorMBean;
import com.talbetor.mbeans.connections.connectors.GenericConnectorMBean;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.RollingQueue;

import java.io.IOException;
import java.util.List;

import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.MessageEvent;

public class ClientConnectorContext
  extends GenericConnectorContext<ClientConnectorContext> {
  private static final long serialVersionUID = -4076607263294483680L;

  private static final Log logger = LogFactory.getLog(ClientConnectorContext.class);

  /**
   * Transient like the other runtime fields, so Java serialization skips it and a deserialized
   * instance would hold null here. Access is guarded by synchronizing on the list itself.
   */
  private final transient List<MBeanListener> mbeanListenerList = Lists.newArrayList();
  /**
   * Created with a size of 20; addServerStatusPost is the only writer in this class.
   */
  private final transient RollingQueue<UpdateConnectorServerStatusPost> serverStatusPosts = RollingQueue.newQueue(20);

  /**
   * Changed only through setCurrentClientCount; nothing in this class increments it or keeps it in
   * step with connected clients.
   */
  private transient int currentClientCount = 0;

  private final transient ClientConnectorMBean clientConnectorMBean;
  private final transient int port;


  @Hidden
  public ClientConnectorContext(final SessionConfigMember configMember,
                                final GenericSession session,
                                final String clientName,
                                final MBeanServer mbeanServer,
                                final int port,
                                final boolean dynamicConnector,
                                final MessageEvent e,
                                final long clientSideClientId) throws StatementException {
    // A null configMember becomes a null session config here. The listener below touches the
    // config member only when the connector is not dynamic.
    super(configMember,
          configMember != null ? configMember.getSessionConfig() : null,
          session.getUserGroup(),
          mbeanServer,
          dynamicConnector,
          clientName,
          e,
          clientSideClientId
    );


    // The listener must be added before the fireConstructorCompleteEvent call at the end, or these
    // registration steps would never run. onConstructorComplete links the context into its config
    // member (non-dynamic only), the session's children, the shared connector registry and the
    // admin's name map. It then announces the connection under the server:port name and registers
    // the MBeans.
    this.addListener(new ShellObjectListener<ClientConnectorContext>() {
      @Override
      public void onConstructorComplete(final boolean constructorCall,
                                        final DsjiSessionContext sessionContext,
                                        final ClientConnectorContext context) throws StatementException {
        // If not dynamic then add to configMember as connector context
        if (!context.isDynamicConnector())
          context.getConfigMember().addConnectorContext(context);

        context.getSession().addChild(context);
        addConnectorContext(context);
        context.getAdmin().addToNameMap(context);
        final String name = context.getClientConnectorName();
        context.getClientConnectorAdminMBean().fireConnectionStatusChange(true, name);
        context.registerMBeans();
      }

      // onDelete undoes the same links, then drops all notification and MBean listeners before
      // unregistering the MBeans. The registry removal is keyed by getName(), not by the
      // server:port string used for the status event.
      @Override
      public void onDelete(final DsjiSessionContext sessionContext,
                           final ClientConnectorContext context) throws StatementException {
        if (!context.isDynamicConnector())
          context.getConfigMember().removeConnectorContext(context);

        context.getSession().removeChild(context);
        removeClientConnectorContext(context.getName());
        context.getAdmin().removeFromNameMap(context);
        final String name = context.getClientConnectorName();
        context.getClientConnectorAdminMBean().fireConnectionStatusChange(false, name);
        context.removeAllNotificationListeners();
        context.removeAllMBeanListeners();
        context.unregisterMBeans();
      }
    }
    );
    // Session, port and MBean are set before the event fires because the listener calls
    // getSession() and getClientConnectorName() reads the port. Firing earlier would see a null
    // session and port 0.
    this.setSession(session);
    this.port = port;
    this.clientConnectorMBean = new ClientConnectorMBean(this);
    // The MBean is added before the event fires, so it is in place ahead of the listener's
    // registerMBeans call.
    addMBean(getJmxSystemMBeanServer(), getClientConnectorMBean());
    fireConstructorCompleteEvent(true);
  }


  @Hidden
  public RollingQueue<UpdateConnectorServerStatusPost> getServerStatusPosts() {
    return this.serverStatusPosts;
  }

  @Hidden
  public ClientConnectorMBean getClientConnectorMBean() {
    return this.clientConnectorMBean;
  }

  private List<MBeanListener> getMBeanListenerList() {
    return mbeanListenerList;
  }

  @Hidden
  public int getCurrentClientCount() {
    return this.currentClientCount;
  }

  @Hidden
  public void setCurrentClientCount(final int currentClientCount) {
    this.currentClientCount = currentClientCount;
  }

  public int getPort() {
    return this.port;
  }

  /**
   * Joins the MBean server name and the port; for example, server "east" on port 9090 gives
   * "east:9090". This string labels the connection status events.
   */
  private String getClientConnectorName() {
    return getMBeanServer().getName() + ":" + getPort();
  }

  private ClientConnectorAdminMBean getClientConnectorAdminMBean() {
    return getAdmin().getClientConnectorAdminMBean();
  }

  @Hidden
  public void addServerStatusPost(final UpdateConnectorServerStatusPost post) {
    this.getServerStatusPosts().addToQueue(post);
  }

  /**
   * Only dynamic connectors can be stopped this way. A connector created from its session config
   * entry is rejected with a StatementException and stopConnector is not called.
   */
  public void stopClientConnector() throws StatementException {
    if (isDynamicConnector())
      stopConnector();
    else
      throw new StatementException("Client connector was not started with startClientConnector().");
  }

  @Override
  protected GenericConnectorMBean getConnectorMBean() {
    return getClientConnectorMBean();
  }

  @Override
  @Hidden
  public ClientConnectorAdmin getAdmin() {
    // Resolved on every call from the group session context rather than stored in a field.
    return getGroupSessionContext().getClientConnectorAdmin();
  }

  /**
   * Locks the JMX connection's notification context manager for the whole loop. It removes the
   * listener of every context held in that manager, then empties the manager.
   */
  private void removeAllNotificationListeners() {

    final JmxConnection jmxConnection = getMBeanServer().getJmxConnection();

    synchronized (jmxConnection.getNotificationContextManager()) {
      final NotificationContextManager notificationContextManager = jmxConnection.getNotificationContextManager();
      for (final NotificationContext notificationContext : notificationContextManager.values())
        removeNotificationListener(notificationContext);
      notificationContextManager.clear();
    }
  }

  private void removeNotificationListener(final NotificationContext notificationContext) {

    final String notificationId = notificationContext.getNotificationId();
    final ObjectName objectName = notificationContext.getObjectName();

    // Lookup, missing-listener and I/O errors become StatementExceptions that are caught below and
    // only logged, so the loop in removeAllNotificationListeners goes on with the next context.
    try {

      final JmxConnection jmxConnection = this.getMBeanServer().getJmxConnection();
      logger.info(String.format("Removing [%s] NotificationListener for [%s][%s]", getName(), notificationId, objectName));

      try {
        // The manager itself is passed as the listener, together with the context's notification
        // id.
        jmxConnection.removeNotificationListener(jmxConnection.getNotificationContextManager(), notificationId);
      }
      catch (InstanceNotFoundException e) {
        throw new StatementException("MBean " + objectName + " not found.");
      }
      catch (ListenerNotFoundException e) {
        throw new StatementException("Notification Listener for MBean " + objectName + " not found.");
      }
      catch (IOException e) {
        throw new StatementException(e);
      }
    }
    catch (StatementException e) {
      final String msg = String.format("Failed removing MBeanNotificationListener for %s [%s]",
                                       objectName,
                                       e.getMessage()
      );
      logger.error(msg);
    }
  }

  /**
   * Synchronizes on the same list as removeAllMBeanListeners, so an add cannot interleave with the
   * removal loop.
   */
  @Hidden
  public void addMBeanListener(final MBeanListener mbeanListener) {
    synchronized (getMBeanListenerList()) {
      getMBeanListenerList().add(mbeanListener);
    }
  }

  /**
   * Called from onDelete. Each listener is detached from the JMX connection, with failures logged,
   * and the list is then emptied while the lock is still held.
   */
  @Hidden
  private void removeAllMBeanListeners() {
    synchronized (getMBeanListenerList()) {
      for (final MBeanListener mbeanListener : getMBeanListenerList())
        removeMBeanListener(mbeanListener);
      getMBeanListenerList().clear();
    }
  }

  private void removeMBeanListener(final MBeanListener mbeanListener) {
    // Follows the same pattern as removeNotificationListener: errors are converted to
    // StatementExceptions and logged, so one failure does not stop the caller's loop.
    try {

      final JmxConnection jmxConnection = this.getMBeanServer().getJmxConnection();

      final NotifListener notifListener = mbeanListener.getNotifListener();
      final ObjectName objectName = mbeanListener.getObjectName();

      logger.info(String.format("Removing [%s] MBeanListener for [%s]", getName(), objectName));

      try {
        jmxConnection.removeMBeanListener(objectName, notifListener, mbeanListener, null);
      }
      catch (InstanceNotFoundException e) {
        throw new StatementException("MBean " + objectName + " not found.");
      }
      catch (ListenerNotFoundException e) {
        throw new StatementException("MBean Listener for " + objectName + " not found.");
      }
      catch (IOException e) {
        throw new StatementException(e);
      }
    }
    catch (StatementException e) {
      final String msg = String.format("Failed removing MBeanNotificationListener for %s [%s]",
                                       mbeanListener.getObjectName(),
                                       e.getMessage()
      );
      logger.error(msg);
    }

  }
}
