/*
 * Carries out the JMX side of a connection by forwarding each query, attribute, invoke and
 * notification call to the MBeanServerConnection from the abstract getJmxMBeanServer. That
 * connection is fetched anew on every call, so subclasses decide how it is obtained and when it
 * refuses. Notification registrations made through a NotificationContextManager are recorded there
 * before being registered. Their removal looks up the stored listener, filter and handback again,
 * since JMX removes only the registration that matches the name and all three values. Script
 * listeners are adapted into NotificationListeners that evaluate a lambda for each active
 * notification.
 */
package com.talbetor.jmx;

import com.talbetor.bridge.NotificationContext;
import com.talbetor.bridge.NotificationContextManager;
import com.talbetor.shellobjects.MBean;
import com.talbetor.shellobjects.MBeanListener;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.NotifListener;
import com.melrotia.polydsl.grammar.StatementException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

public abstract class NonBridgedConnection
        extends JmxConnection {
    protected NonBridgedConnection(MBeanServer mbeanServer, String name) {
        super(mbeanServer, name);
    }

    /**
     * Every operation below calls this first, so a StatementException from it, such as
     * LocalPidConnection's not-connected error, propagates from all of them.
     */
    public abstract MBeanServerConnection getJmxMBeanServer()
            throws StatementException;

    public abstract ScheduledFuture<?> getScheduledFuture();

    public abstract void initialConnect(JmxConnectionKeepAliveService keepAliveService)
            throws StatementException;

    /**
     * LocalPidConnection and LocalPlatformConnection override this to return true.
     */
    public boolean isLocalPlatformConnection() {
        return false;
    }

    public String getDefaultDomain()
            throws StatementException, IOException {
        return this.getJmxMBeanServer().getDefaultDomain();
    }

    public Set<ObjectInstance> queryMBeans(ObjectName objectName, QueryExp queryExp)
            throws StatementException, IOException {
        // A null name or query passes through unchanged; JMX treats a null name as matching every
        // MBean and a null query as no filtering.
        return this.getJmxMBeanServer().queryMBeans(objectName, queryExp);
    }

    public Set<ObjectName> queryNames(ObjectName objectName, QueryExp queryExp)
            throws StatementException, IOException {
        return this.getJmxMBeanServer().queryNames(objectName, queryExp);
    }

    public String[] getDomains()
            throws StatementException, IOException {
        // Sorts the returned array in place by natural String order, so upper case comes first:
        // "JMImplementation" precedes "com.sun.management", which precedes "java.lang".
        String[] domains = this.getJmxMBeanServer().getDomains();
        Arrays.sort(domains);
        return domains;
    }

    public int getMBeanCount()
            throws StatementException, IOException {
        return this.getJmxMBeanServer().getMBeanCount();
    }

    public MBeanInfo getMBeanInfo(ObjectName objectName)
            throws StatementException, IntrospectionException, InstanceNotFoundException, IOException,
                   ReflectionException {
        return this.getJmxMBeanServer().getMBeanInfo(objectName);
    }

    public Object getAttribute(ObjectName objectName, String attribute)
            throws StatementException, InstanceNotFoundException, IOException,
                   AttributeNotFoundException, ReflectionException, MBeanException {
        return this.getJmxMBeanServer().getAttribute(objectName, attribute);
    }

    public AttributeList getAttributes(ObjectName objectName, String[] attributes)
            throws StatementException, InstanceNotFoundException, IOException, ReflectionException {
        return this.getJmxMBeanServer().getAttributes(objectName, attributes);
    }

    public void setAttribute(ObjectName objectName, Attribute attribute)
            throws StatementException, InstanceNotFoundException, IOException, InvalidAttributeValueException,
                   AttributeNotFoundException, ReflectionException, MBeanException {
        this.getJmxMBeanServer().setAttribute(objectName, attribute);
    }

    public AttributeList setAttributes(ObjectName objectName, AttributeList attributeList)
            throws StatementException, InstanceNotFoundException, IOException, ReflectionException {
        return this.getJmxMBeanServer().setAttributes(objectName, attributeList);
    }

    public ObjectInstance getObjectInstance(ObjectName objectName)
            throws InstanceNotFoundException, StatementException, IOException {
        return this.getJmxMBeanServer().getObjectInstance(objectName);
    }

    public Serializable invoke(ObjectName objectName, String methodName, Object[] params, String[] signature)
            throws StatementException, InstanceNotFoundException, IOException, ReflectionException, MBeanException {
        final Object object = this.getJmxMBeanServer().invoke(objectName, methodName, params, signature);
        // A null result passes as null; any other result must be Serializable, or the call fails
        // after the operation has already run on the MBean.
        if (object != null && !(object instanceof Serializable)) {
            throw new StatementException("invoke() return value not serializable");
        }
        return (Serializable)object;
    }

    public NotificationListener addMBeanNotification(ObjectName objectName, final NotifListener notifListener,
                                                     MBeanListener mbeanListener, final MBean mbean)
            throws InstanceNotFoundException, IOException, StatementException {
        // The adapter drops notifications the NotifListener reports as inactive, and otherwise
        // evaluates its lambda with its output, the notification and the MBean captured here; the
        // handback argument is not read.
        NotificationListener listener = new NotificationListener() {
            public void handleNotification(Notification notification, Object handBack) {
                if (notifListener.isNotificationActive(notification)) {
                    notifListener.getLambda().evaluateLambda(notifListener.getOutput(), notification, mbean);
                }
            }
        };

        // The MBean goes in as the handback and no filter is given, because addMBeanListener
        // substitutes the NotifListener's proxy filter.
        return this.addMBeanListener(objectName, listener, null, mbean, notifListener, mbeanListener);
    }

    public NotificationListener addMBeanListener(ObjectName objectName, NotificationListener listener,
                                                 NotificationFilter filter, Object handBack, NotifListener notifListener,
                                                 MBeanListener mbeanListener)
            throws InstanceNotFoundException, IOException, StatementException {
        // Registration uses the proxy filter, not the filter argument, so removeMBeanListener can
        // rebuild the same listener, filter and handback combination.
        NotificationFilter proxyFilter = notifListener.getProxyFilter();
        return this.addNotificationListener(objectName, listener, proxyFilter, handBack);
    }

    public void removeMBeanListener(ObjectName objectName, NotifListener notifListener, MBeanListener mbeanListener,
                                    Object handBack)
            throws StatementException, ListenerNotFoundException, InstanceNotFoundException, IOException {
        // Removal matches only if the MBeanListener holds the listener that was registered and
        // handBack is the same object, which for addMBeanNotification is the MBean; otherwise JMX
        // raises ListenerNotFoundException.
        NotificationListener notificationListener = mbeanListener.getNotificationListener();
        NotificationFilter proxyFilter = notifListener.getProxyFilter();
        this.removeNotificationListener(objectName, notificationListener, proxyFilter, handBack);
    }

    public NotificationListener addNotificationListener(NotificationContextManager contextManager,
                                                        String notificationId, ObjectName objectName,
                                                        NotificationListener listener, NotificationFilter filter,
                                                        Object handBack)
            throws InstanceNotFoundException, IOException, StatementException {
        // The context is recorded under notificationId before the JMX registration, keeping the
        // exact values that removal needs later.
        contextManager.addNotificationContext(NotificationContext.newContext(notificationId, objectName, listener,
                                                                             filter, handBack));
        return this.addNotificationListener(objectName, listener, filter, handBack);
    }

    public NotificationListener addNotificationListener(ObjectName objectName, NotificationListener listener,
                                                        NotificationFilter filter, Object handBack)
            throws StatementException, InstanceNotFoundException, IOException {
        // Returns the listener it was given, so callers can keep it for a later removal.
        this.getJmxMBeanServer().addNotificationListener(objectName, listener, filter, handBack);
        return listener;
    }

    public void removeNotificationListener(NotificationContextManager contextManager, String notificationId)
            throws StatementException, ListenerNotFoundException, InstanceNotFoundException, IOException {
        NotificationContext notificationContext = contextManager.getNotificationContext(notificationId);
        // The context is dropped from the manager before the JMX removal, so a failing removal
        // still leaves it unrecorded.
        contextManager.removeNotificationContext(notificationContext);
        this.removeNotificationListener(notificationContext.getObjectName(), notificationContext.getListener(),
                                        notificationContext.getFilter(), notificationContext.getHandBack());
    }

    public void removeNotificationListener(ObjectName objectName, NotificationListener listener,
                                           NotificationFilter filter, Object handBack)
            throws StatementException, ListenerNotFoundException, InstanceNotFoundException, IOException {
        this.getJmxMBeanServer().removeNotificationListener(objectName, listener, filter, handBack);
    }

    public void updateNotificationListeners(NotificationContextManager contextManager, String[] notificationIds,
                                            boolean pause, long timeStamp) {
        // Each id is handled on its own: a lookup failure is logged and the rest still update.
        // Pausing only sets the context's flag with the given timestamp; the JMX registration
        // stays in place.
        for (String notificationId : notificationIds) {
            try {
                NotificationContext notificationContext = contextManager.getNotificationContext(notificationId);
                notificationContext.setPaused(pause, timeStamp);
            } catch (StatementException e) {
                this.getRemoteLogger().error(e);
            }
        }
    }

    public String getConnectStatusDesc() {
        // The time shown is the last recorded connect action, printed with Date.toString in the
        // local time zone, whether the status is up or down.
        Date date = new Date(this.getLastConnectActionTime());
        return String.format("%s at %s", isJmxConnected() ? "Connected" : "Disconnected", date.toString());
    }

    public boolean isRegistered(ObjectName objectName)
            throws StatementException, IOException {
        // As with every forwarder here, an IOException from the connection passes through
        // unwrapped.
        return this.getJmxMBeanServer().isRegistered(objectName);
    }

    public boolean isInstanceOf(ObjectName objectName, String className)
            throws StatementException, InstanceNotFoundException, IOException {
        return this.getJmxMBeanServer().isInstanceOf(objectName, className);
    }
}
