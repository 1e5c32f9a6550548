/*
 * Defines the common contract and shared state for one JMX connection to an MBean server. The
 * static create factory picks a concrete subclass from the MBean server's settings, and subclasses
 * implement the MBean server operations, listener registration and closing. The base keeps the
 * connected flag, an attempting-to-connect flag, the last connect time, the last failure message
 * and a list of listeners that setJmxConnectionStatus notifies on every call. methodInvoke turns a
 * script call on an MBean into either a local answer or a remote invoke.
 */
package com.talbetor.jmx;

import com.google.common.collect.Lists;
import com.talbetor.bridge.BridgedConnection;
import com.talbetor.bridge.NotificationContextManager;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.mbeans.mbeans.mbeanservers.MBeanServerAdminMBean;
import com.talbetor.mbeans.mbeans.mbeanservers.MBeanServerMBean;
import com.talbetor.shellobjects.MBean;
import com.talbetor.shellobjects.MBeanListener;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.NotifListener;
import com.talbetor.shellobjects.UserGroup;
import com.melrotia.polydsl.grammar.StatementException;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class JmxConnection {
  protected static final Log localLogger = LogFactory.getLog(JmxConnection.class);
  /**
   * Plain list with no locking, filled by addListener and walked by setJmxConnectionStatus;
   * getJmxConnectionListeners hands out this same list, so callers can modify it directly.
   */
  private final List<JmxConnectionListener> connectionListeners = Lists.newArrayList();

  /**
   * Atomic so the connected flag can be read and set from different threads, such as a keep-alive
   * job and script calls, without extra locking.
   */
  private final AtomicBoolean jmxConnectStatus = new AtomicBoolean(false);
  /**
   * Flag that subclasses set and read through the protected accessors below; the base class itself
   * never changes it.
   */
  private final AtomicBoolean attemptingToConnectStatus = new AtomicBoolean(false);
  /**
   * Stays 0 until a caller sets it; the base class only stores it, and its unit is whatever
   * callers pass in.
   */
  private long lastConnectActionTime = 0;
  /**
   * Null until a subclass records a failure; nothing here clears it after a later successful
   * connect.
   */
  private String jmxConnectFailureMsg = null;
  private final MBeanServer mbeanServer;
  private final String name;
  private final NotificationContextManager notificationContextManager;
  /**
   * Defaults to the class's own logger until setRemoteLogger replaces it.
   */
  private Log remoteLogger = localLogger;

  /**
   * Checks the MBean server's settings in a fixed order, so a bridged server wins over a pid, a
   * pid over a local URL, and anything left becomes a RemoteConnection with the last flag set to
   * true.
   */
  public static JmxConnection create(final MBeanServer mbfacade)
      throws StatementException {
    final String name = mbfacade.getName();
    final UserGroup userGroup = mbfacade.getUserGroup();
    final String url = mbfacade.getUrl();
    final boolean useAgent = mbfacade.getUseAgent();
    final JMXServiceURL serviceUrl;

    if (mbfacade.isBridged()) {
      serviceUrl = mbfacade.getJmxServiceUrl();
      return new BridgedConnection(mbfacade, name, url, serviceUrl, useAgent);
    } else if (mbfacade.getPid() != -1) {
      return new LocalPidConnection(mbfacade);
    } else if (TalbeTorConfig.isLocalUrl(url)) {
      // The local connection comes from the user group, looked up by URL.
      return new LocalPlatformConnection(mbfacade, name, userGroup.getLocalJmxConnection(url));
    } else {
      serviceUrl = mbfacade.getJmxServiceUrl();
      return new RemoteConnection(mbfacade, name, url, serviceUrl, useAgent, true);
    }
  }

  protected JmxConnection(final MBeanServer mbeanServer, final String name) {
    this.mbeanServer = mbeanServer;
    this.name = name;
    // getName() is read after name is assigned on the line above, so the notification context
    // manager gets the connection's name rather than null.
    this.notificationContextManager = new NotificationContextManager(getName());
  }

  /**
   * Lets the owner swap the target address; how an open connection reacts to the change is left to
   * each subclass.
   */
  public abstract void setServiceUrl(final String url, final JMXServiceURL serviceUrl);

  public abstract void setUseAgent(final boolean flag);

  public abstract void forceReconnect()
      throws StatementException;

  public abstract String getDefaultDomain()
      throws StatementException, IOException;

  public abstract String[] getDomains()
      throws StatementException, IOException;

  public abstract boolean isRegistered(final ObjectName objName)
      throws StatementException, IOException;

  public abstract boolean isInstanceOf(final ObjectName objName,
                                       final String className)
      throws StatementException, InstanceNotFoundException, IOException;

  public abstract int getMBeanCount()
      throws StatementException, IOException;

  public abstract MBeanInfo getMBeanInfo(final ObjectName objName)
      throws StatementException, IntrospectionException, InstanceNotFoundException, IOException, ReflectionException;

  public abstract Set<ObjectInstance> queryMBeans(final ObjectName objName,
                                                  final QueryExp query)
      throws StatementException, IOException;

  public abstract Set<ObjectName> queryNames(final ObjectName objName,
                                             final QueryExp query)
      throws StatementException, IOException;

  public abstract Object getAttribute(final ObjectName objName,
                                      final String attribute)
      throws StatementException,
             InstanceNotFoundException,
             IOException,
             AttributeNotFoundException,
             ReflectionException, MBeanException;

  public abstract AttributeList getAttributes(final ObjectName objName,
                                              final String[] attributes)
      throws StatementException, InstanceNotFoundException, IOException, ReflectionException;

  public abstract void setAttribute(final ObjectName objName, final Attribute attribute)
      throws StatementException,
             InstanceNotFoundException,
             IOException,
             InvalidAttributeValueException,
             AttributeNotFoundException,
             ReflectionException, MBeanException;

  public abstract AttributeList setAttributes(final ObjectName objName,
                                              final AttributeList attributes)
      throws StatementException, InstanceNotFoundException, IOException, ReflectionException;

  public abstract ObjectInstance getObjectInstance(final ObjectName objName)
      throws InstanceNotFoundException, StatementException, IOException;

  public abstract Serializable invoke(final ObjectName objName,
                                      final String operationName,
                                      final Object[] params,
                                      final String[] signature)
      throws StatementException, InstanceNotFoundException, IOException, ReflectionException, MBeanException;

  /**
   * addMBeanNotification takes the shell-level listener objects, while addMBeanListener also takes
   * a raw JMX listener, filter and handback; both return a NotificationListener.
   */
  public abstract NotificationListener addMBeanNotification(final ObjectName objName,
                                                            final NotifListener notifListener,
                                                            final MBeanListener mbeanListener,
                                                            final MBean mbean)
      throws InstanceNotFoundException, IOException, StatementException;

  public abstract NotificationListener addMBeanListener(final ObjectName objName,
                                                        final NotificationListener listener,
                                                        final NotificationFilter filter,
                                                        final Object handback,
                                                        final NotifListener notifListener,
                                                        final MBeanListener mbeanListener)
      throws InstanceNotFoundException, IOException, StatementException;

  public abstract void removeMBeanListener(final ObjectName objName,
                                           final NotifListener notifListener,
                                           final MBeanListener mbeanListener,
                                           final Object handback)
      throws InstanceNotFoundException, ListenerNotFoundException, IOException, StatementException;

  /**
   * These take a NotificationContextManager explicitly rather than the one this connection owns,
   * and identify listeners by name; updateNotificationListeners applies a pause flag and a
   * last-modified value to the named listeners.
   */
  public abstract NotificationListener addNotificationListener(final NotificationContextManager notificationContextManager,
                                                               final String listenerName,
                                                               final ObjectName objName,
                                                               final NotificationListener listener,
                                                               final NotificationFilter filter,
                                                               final Object handback)
      throws InstanceNotFoundException, IOException, StatementException;

  public abstract void removeNotificationListener(final NotificationContextManager notificationContextManager,
                                                  final String listenerName)
      throws StatementException, ListenerNotFoundException, InstanceNotFoundException, IOException;

  public abstract void updateNotificationListeners(final NotificationContextManager notificationContextManager,
                                                   final String[] listenerNames,
                                                   final boolean pause,
                                                   final long lastModified)
      throws StatementException;

  /**
   * Default does nothing; subclasses that need an explicit open step override it, while
   * closeJmxConnection is abstract and must be implemented.
   */
  public void openJmxConnection()
      throws StatementException {
    // No-op
  }

  public abstract void closeJmxConnection()
      throws StatementException;

  /**
   * Both MBean accessors go through the MBean server object on each call, so they reflect whatever
   * it currently holds.
   */
  protected MBeanServerMBean getMBeanServerMBean() {
    return getMBeanServer().getMBeanServerMBean();
  }

  protected MBeanServerAdminMBean getMBeanServerAdminMBean() {
    return getMBeanServer().getMBeanServerAdmin().getMBeanServerAdminMBean();
  }

  public void setRemoteLogger(final Log remoteLogger) {
    this.remoteLogger = remoteLogger;
  }

  protected Log getRemoteLogger() {
    return this.remoteLogger;
  }

  protected MBeanServer getMBeanServer() {
    return this.mbeanServer;
  }

  public String getName() {
    return this.name;
  }

  public long getLastConnectActionTime() {
    return this.lastConnectActionTime;
  }

  public void setLastConnectActionTime(final long lastConnectActionTime) {
    this.lastConnectActionTime = lastConnectActionTime;
  }

  private AtomicBoolean getAttemptingToConnectStatus() {
    return this.attemptingToConnectStatus;
  }

  protected void setJmxConnectFailureMsg(final String jmxConnectFailureMsg) {
    this.jmxConnectFailureMsg = jmxConnectFailureMsg;
  }

  public String getJmxConnectFailureMsg() {
    return this.jmxConnectFailureMsg;
  }

  private AtomicBoolean getJmxConnectStatus() {
    return this.jmxConnectStatus;
  }

  /**
   * Sets the flag first, then calls each listener in registration order; listeners are notified on
   * every call, even when the value is unchanged, so a repeated false fires onJmxConnectionClosed
   * again.
   */
  public void setJmxConnectionStatus(final boolean connected) {
    getJmxConnectStatus().set(connected);
    for (final JmxConnectionListener listener : getJmxConnectionListeners()) {
      if (connected)
        listener.onJmxConnectSuccess();
      else
        listener.onJmxConnectionClosed();
    }
  }

  public boolean isJmxConnected() {
    return getJmxConnectStatus().get();
  }

  public NotificationContextManager getNotificationContextManager() {
    return this.notificationContextManager;
  }

  /**
   * Returns the live list, not a copy.
   */
  public List<JmxConnectionListener> getJmxConnectionListeners() {
    return this.connectionListeners;
  }

  /**
   * Follows the MBean server to its user group on each call rather than caching it.
   */
  protected UserGroup getUserGroup() {
    return getMBeanServer().getUserGroup();
  }

  protected boolean isAttemptingToConnect() {
    return getAttemptingToConnectStatus().get();
  }

  protected void setAttemptingToConnectStatus(final boolean val) {
    getAttemptingToConnectStatus().set(val);
  }

  /**
   * Listeners are not checked for duplicates, so adding one twice makes it fire twice per
   * setJmxConnectionStatus call.
   */
  public void addListener(final JmxConnectionListener listener) {
    getJmxConnectionListeners().add(listener);
  }

  /**
   * Only the zero-argument calls getServer and getObjectName are answered from the MBean object
   * itself; a call with either name but any arguments goes to the remote invoke like every other
   * name.
   */
  @SuppressWarnings("unused")
  public Object methodInvoke(final MBean mbean,
                             final String methodName,
                             final List<Object> paramList,
                             final List<String> sigList)
      throws StatementException {
    if (methodName.equals("getServer") && paramList.size() == 0)
      return mbean.getMBeanServer();
    else if (methodName.equals("getObjectName") && paramList.size() == 0)
      return mbean.getObjectName();
    else {
      // The lists become the Object[] and String[] that the JMX invoke signature expects, with
      // sigList giving the parameter type names in the same order as paramList.
      final Object[] params = paramList.toArray(new Object[paramList.size()]);
      final String[] signature = sigList.toArray(new String[sigList.size()]);
      try {
        return invoke(mbean.getObjectName(), methodName, params, signature);
      } catch (Throwable e) {
        throw new StatementException(e);
      }
    }
  }
}
