/*
 * Implements every JMX operation of JmxConnection by sending a message object through the
 * ServerBridgeConnection singleton and reading one field back from a typed response, instead of
 * calling an MBean server directly. Each instance takes a unique id from a static counter and
 * registers itself in a static concurrent map, where getConnection looks it up by id. Connection
 * status arrives through updateJmxConnectionStatus, which drops updates whose timestamps are not
 * newer than the last one applied. A listener added in the constructor records the action time and
 * fires status-change events on the server MBeans. Notification listeners are kept locally in a
 * NotificationContextManager while matching add, update and remove messages are posted to the
 * remote side.
 */
package com.talbetor.bridge;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.bridge.msgs.server.AddMBeanListenerPost;
import com.talbetor.bridge.msgs.server.AddNotificationListenerPost;
import com.talbetor.bridge.msgs.server.CloseJmxConnectionPost;
import com.talbetor.bridge.msgs.server.GetAttributeRequest;
import com.talbetor.bridge.msgs.server.GetAttributeResponse;
import com.talbetor.bridge.msgs.server.GetAttributesRequest;
import com.talbetor.bridge.msgs.server.GetAttributesResponse;
import com.talbetor.bridge.msgs.server.GetDefaultDomainRequest;
import com.talbetor.bridge.msgs.server.GetDefaultDomainResponse;
import com.talbetor.bridge.msgs.server.GetDomainsRequest;
import com.talbetor.bridge.msgs.server.GetDomainsResponse;
import com.talbetor.bridge.msgs.server.GetMBeanCountRequest;
import com.talbetor.bridge.msgs.server.GetMBeanCountResponse;
import com.talbetor.bridge.msgs.server.GetMBeanInfoRequest;
import com.talbetor.bridge.msgs.server.GetMBeanInfoResponse;
import com.talbetor.bridge.msgs.server.GetObjectInstanceRequest;
import com.talbetor.bridge.msgs.server.GetObjectInstanceResponse;
import com.talbetor.bridge.msgs.server.InvokeRequest;
import com.talbetor.bridge.msgs.server.InvokeResponse;
import com.talbetor.bridge.msgs.server.IsInstanceOfRequest;
import com.talbetor.bridge.msgs.server.IsInstanceOfResponse;
import com.talbetor.bridge.msgs.server.IsRegisteredRequest;
import com.talbetor.bridge.msgs.server.IsRegisteredResponse;
import com.talbetor.bridge.msgs.server.OpenJmxConnectionPost;
import com.talbetor.bridge.msgs.server.QueryMBeansRequest;
import com.talbetor.bridge.msgs.server.QueryMBeansResponse;
import com.talbetor.bridge.msgs.server.QueryNamesRequest;
import com.talbetor.bridge.msgs.server.QueryNamesResponse;
import com.talbetor.bridge.msgs.server.ReconnectJmxConectionPost;
import com.talbetor.bridge.msgs.server.RemoveMBeanListenerRequest;
import com.talbetor.bridge.msgs.server.RemoveNotificationListenerRequest;
import com.talbetor.bridge.msgs.server.SetAttributeRequest;
import com.talbetor.bridge.msgs.server.SetAttributesRequest;
import com.talbetor.bridge.msgs.server.SetAttributesResponse;
import com.talbetor.bridge.msgs.server.UpdateNotificationListenerPost;
import com.talbetor.bridge.msgs.server.UpdateNotificationListenersPost;
import com.talbetor.jmx.JmxConnection;
import com.talbetor.jmx.JmxConnectionListener;
import com.talbetor.shellobjects.ClientListener;
import com.talbetor.shellobjects.MBean;
import com.talbetor.shellobjects.MBeanListener;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.NotifListener;
import com.talbetor.shellobjects.ServerConnectorContext;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.msgs.GenericResponse;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.UpdateListener;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanInfo;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.remote.JMXServiceURL;

/**
 * All remote calls go through the private static submit helper, so a bridge failure reaches
 * callers of any operation as a StatementException.
 */
public class BridgedConnection extends JmxConnection
{
    /**
     * Shared by all instances; because the id field calls incrementAndGet, the first connection
     * gets id 1 and no two instances in this class loader share an id.
     */
    private static final AtomicLong                                connectionCounter       = new AtomicLong(0);
    /**
     * Registry from id to connection. Entries are added by the constructor and openJmxConnection
     * and removed only by closeJmxConnection, so getConnection stops finding a connection once it
     * is closed.
     */
    private static final Map<Long, BridgedConnection>              bridgedJmxConnectionMap = Maps.newConcurrentMap();
    /**
     * Appended to by addListener with no duplicate check, so adding the same listener twice stores
     * it twice.
     */
    private final List<ClientListener<ServerConnectorContext>>     clientListenerList      = Lists.newArrayList();
    /**
     * Timestamp of the last accepted status update; it starts at 0, so the first update with a
     * positive timestamp is applied. It is also the lock object in updateJmxConnectionStatus.
     */
    private final AtomicLong                                       statusUpdateTimeStamp   = new AtomicLong(0);
    /**
     * Set by the field initializer, which runs after the superclass constructor and before the
     * rest of this constructor's body, so the id is already valid when the instance is put into
     * the map.
     */
    private final long                                             jmxConnectionId         = getConnectionCounter().incrementAndGet();
    /**
     * Text form of the address, set together with serviceUrl by setServiceUrl and shown by
     * toString.
     */
    private String                                                 url;
    private JMXServiceURL                                          serviceUrl;
    private boolean                                                useAgent;

    /**
     * Stores the URL and agent flag, registers the instance by id and adds a status listener;
     * construction itself sends nothing to the remote side.
     */
    public BridgedConnection(final MBeanServer mbeanServer, final String name, final String url, final JMXServiceURL serviceURL,
                             final boolean useAgent) throws StatementException
    {
        super(mbeanServer, name);
        setServiceUrl(url, serviceURL);
        setUseAgent(useAgent);
        getBridgedJmxConnectionMap().put(getJmxConnectionId(), this);

        // Add listener for connect status changes for this connection
        addListener(new JmxConnectionListener() {
            @Override
            public void onJmxConnectSuccess()
            {
                // On connect, the server's MBean listeners are initialised before the action time
                // is recorded and both the server MBean and its admin MBean are told the
                // connection is up.
                mbeanServer.initMBeanListenersFromDbms();
                setLastConnectActionTime(System.currentTimeMillis());
                getMBeanServerMBean().fireConnectionStatusChange(true, getMBeanServer().getName());
                getMBeanServerAdminMBean().fireConnectionStatusChange(true, getMBeanServer().getName());
            }

            @Override
            public void onJmxConnectionClosed()
            {
                // Mirrors the connect path but skips listener initialisation; the time recorded
                // here is the one getConnectStatusDesc shows.
                setLastConnectActionTime(System.currentTimeMillis());
                getMBeanServerMBean().fireConnectionStatusChange(false, getMBeanServer().getName());
                getMBeanServerAdminMBean().fireConnectionStatusChange(false, getMBeanServer().getName());
            }
        });
    }

    public String getRemoteAddress()
    {
        // Falls back to a fixed text when the MBean server has no connector context, instead of
        // failing on a missing context.
        return (getServerConnectorContext() != null) ? getServerConnectorContext().getRemoteAddress() : "Not connected";
    }

    private static Map<Long, BridgedConnection> getBridgedJmxConnectionMap()
    {
        return bridgedJmxConnectionMap;
    }

    /**
     * Returns null when no connection with that id is registered, which includes any connection
     * already closed through closeJmxConnection.
     */
    public static BridgedConnection getConnection(final long bridgedJmxConnectionId)
    {
        return getBridgedJmxConnectionMap().get(bridgedJmxConnectionId);
    }

    private AtomicLong getStatusUpdateTimeStamp()
    {
        return statusUpdateTimeStamp;
    }

    private static AtomicLong getConnectionCounter()
    {
        return connectionCounter;
    }

    public void addListener(final ClientListener<ServerConnectorContext> clientListener)
    {
        getClientListenerList().add(clientListener);
    }

    public List<ClientListener<ServerConnectorContext>> getClientListenerList()
    {
        return clientListenerList;
    }

    public long getJmxConnectionId()
    {
        return jmxConnectionId;
    }

    public String getUrl()
    {
        return this.url;
    }

    public JMXServiceURL getServiceUrl()
    {
        return this.serviceUrl;
    }

    @Override
    public void setServiceUrl(final String url, final JMXServiceURL serviceUrl)
    {
        this.url = url;
        this.serviceUrl = serviceUrl;
    }

    public boolean useAgent()
    {
        return this.useAgent;
    }

    @Override
    public void setUseAgent(final boolean useAgent)
    {
        this.useAgent = useAgent;
    }

    private ServerConnectorContext getServerConnectorContext()
    {
        return getMBeanServer().getServerConnectorContext();
    }

    /**
     * Applies an update only if its timestamp is strictly newer than the last one applied; equal
     * or older updates are logged as out of order and dropped. Example: after 1000 has been
     * applied, updates at 1000 or 900 are rejected, while 1001 is applied and becomes the new
     * mark.
     */
    public void updateJmxConnectionStatus(final JmxConnectionListener.Type type, final String msg, final long timestamp)
    {
        // The comparison and the set must happen under one lock; with only the atomic get and set,
        // two threads could both pass the check and apply their updates in the wrong order.
        synchronized (getStatusUpdateTimeStamp()) {
            if (timestamp > getStatusUpdateTimeStamp().get()) {
                getStatusUpdateTimeStamp().set(timestamp);
                // Stored for every accepted update, success included, so a success update also
                // replaces any earlier failure message with msg.
                setJmxConnectFailureMsg(msg);
                // A type matching neither case still moves the timestamp and message forward but
                // leaves the connection status as it was.
                switch (type) {
                    case JMX_CONNECT_SUCCESS: {
                        setJmxConnectionStatus(true);
                        break;
                    }
                    case JMX_CONNECTION_CLOSED: {
                        setJmxConnectionStatus(false);
                        break;
                    }
                }
            }
            else {
                getRemoteLogger()
                        .error("Received ConnectionStatusUpdateRequest out of order: " + timestamp + " vs " + getStatusUpdateTimeStamp()
                                .get());
            }
        }
    }

    /**
     * Sends the request tagged with the connection's server name, connector context and user
     * group. The unchecked cast only checks for GenericResponse here; a reply of the wrong subtype
     * fails with ClassCastException at the caller's assignment.
     */
    private static <T extends GenericResponse>T submit(final BridgedConnection bridgedConnection, final RequestFromServer request) throws StatementException
    {
        try {
            return (T)ServerBridgeConnection.getSingleton()
                    .submit(bridgedConnection.getMBeanServer().getName(), bridgedConnection.getServerConnectorContext(),
                            bridgedConnection.getUserGroup(), request);
        }
        catch (ObjectBridgeException e) {
            // Wrapping keeps the throws clause of every operation down to StatementException.
            throw new StatementException(e);
        }
    }

    @Override
    public void openJmxConnection() throws StatementException
    {
        // Re-registers the id, because closeJmxConnection removes it; doing it before the post
        // means getConnection finds this connection from the moment the post is sent.
        getBridgedJmxConnectionMap().put(getJmxConnectionId(), this);
        final OpenJmxConnectionPost request = new OpenJmxConnectionPost(this);
        getRemoteLogger().info(String.format("Sending %s for %s", request.getClass().getSimpleName(), this));
        // The reply is discarded; this method does not mark the connection as connected, which in
        // this class happens in updateJmxConnectionStatus.
        submit(this, request);
    }

    @Override
    public void closeJmxConnection() throws StatementException
    {
        // The map removal doubles as the already-closed guard: a second close finds no entry, logs
        // an error and sends no post.
        if (getBridgedJmxConnectionMap().remove(getJmxConnectionId()) != null) {
            final CloseJmxConnectionPost request = new CloseJmxConnectionPost(this);
            getRemoteLogger().info(String.format("Sending %s for %s", request.getClass().getSimpleName(), this));
            // Marked closed locally before the post, so the connection reads as disconnected even
            // if submit then throws.
            setJmxConnectionStatus(false);
            submit(this, request);
        }
        else {
            getRemoteLogger().error("Attempted to close already closed BridgedJamxConnection " + getJmxConnectionId());
        }
    }

    @Override
    public void forceReconnect() throws StatementException
    {
        getRemoteLogger().info("Sending ForceReconnectJmxConnectionRequest for " + this);
        // Unlike open and close, the id registry and local status are left untouched; only the
        // post is sent.
        submit(this, new ReconnectJmxConectionPost(this));
    }

    @Override
    public String getDefaultDomain() throws StatementException
    {
        // Each query below builds a request, sends it through submit and unwraps one field of the
        // reply; the declared response type on the left decides what submit's cast must produce.
        final GetDefaultDomainResponse response = submit(this, new GetDefaultDomainRequest());
        return response.getDomainName();
    }

    @Override
    public int getMBeanCount() throws StatementException
    {
        final GetMBeanCountResponse response = submit(this, new GetMBeanCountRequest());
        return response.getMBeanCount();
    }

    @Override
    public Set<ObjectInstance> queryMBeans(final ObjectName objectName, final QueryExp queryExp) throws StatementException
    {
        final QueryMBeansResponse response = submit(this, new QueryMBeansRequest(objectName, queryExp));
        return response.getObjectNames();
    }

    @Override
    public Set<ObjectName> queryNames(final ObjectName objectName, final QueryExp queryExp) throws StatementException
    {
        final QueryNamesResponse response = submit(this, new QueryNamesRequest(objectName, queryExp));
        return response.getObjectNames();
    }

    @Override
    public String[] getDomains() throws StatementException
    {
        final GetDomainsResponse response = submit(this, new GetDomainsRequest());
        return response.getDomains();
    }

    @Override
    public MBeanInfo getMBeanInfo(final ObjectName objectName) throws StatementException
    {
        final GetMBeanInfoResponse response = submit(this, new GetMBeanInfoRequest(objectName));
        return response.getMBeanInfo();
    }

    @Override
    public Object getAttribute(final ObjectName objectName, final String attribute) throws StatementException
    {
        final GetAttributeResponse response = submit(this, new GetAttributeRequest(objectName, attribute));
        return response.getObject();
    }

    @Override
    public AttributeList getAttributes(final ObjectName objectName, final String[] attributes) throws StatementException
    {
        final GetAttributesResponse response = submit(this, new GetAttributesRequest(objectName, attributes));
        return response.getAttributeList();
    }

    @Override
    public void setAttribute(final ObjectName objectName, final Attribute attribute) throws StatementException
    {
        final SetAttributeRequest setAttributeRequest = new SetAttributeRequest(objectName, attribute);
        // The reply is ignored; only a failure from submit reaches the caller.
        submit(this, setAttributeRequest);
    }

    @Override
    public AttributeList setAttributes(final ObjectName objectName, final AttributeList attributeList) throws StatementException
    {
        final SetAttributesResponse response = submit(this, new SetAttributesRequest(objectName, attributeList));
        return response.getAttributeList();
    }

    @Override
    public boolean isRegistered(final ObjectName objectName) throws StatementException
    {
        final IsRegisteredResponse response = submit(this, new IsRegisteredRequest(objectName));
        return response.isRegistered();
    }

    @Override
    public boolean isInstanceOf(final ObjectName objectName, final String className) throws StatementException
    {
        final IsInstanceOfResponse response = submit(this, new IsInstanceOfRequest(objectName, className));
        return response.isInstanceOf();
    }

    @Override
    public ObjectInstance getObjectInstance(final ObjectName objectName) throws StatementException
    {
        final GetObjectInstanceResponse response = submit(this, new GetObjectInstanceRequest(objectName));
        return response.getObjectInstance();
    }

    @Override
    public Serializable invoke(final ObjectName objectName, final String methodName, final Object[] params,
                               final String[] signature)
            throws StatementException
    {
        final InvokeRequest request;
        // The request constructor declares NotSerializableException; it is rethrown as
        // StatementException so this override keeps the same checked exceptions as the other
        // operations.
        try {
            request = new InvokeRequest(objectName, methodName, params, signature);
        }
        catch (NotSerializableException e) {
            throw new StatementException(e);
        }
        final InvokeResponse response = submit(this, request);
        return response.getObject();
    }

    @Override
    public NotificationListener addMBeanNotification(final ObjectName objectName, final NotifListener notifListener,
                                                     final MBeanListener mbeanListener,
                                                     final MBean mbean)
            throws InstanceNotFoundException, IOException, StatementException
    {
        // Each received notification is handed to the NotifListener's lambda together with the
        // listener's output and the owning mbean; the handback argument is ignored.
        final NotificationListener listener = new NotificationListener() {
            @Override
            public void handleNotification(final Notification notification, final Object handBack)
            {
                notifListener.getLambda().evaluateLambda(notifListener.getOutput(), notification, mbean);
            }
        };
        // No filter is used and the mbean is passed as the handback.
        return addMBeanListener(objectName, listener, null, mbean, notifListener, mbeanListener);
    }

    @Override
    public NotificationListener addMBeanListener(final ObjectName objectName, final NotificationListener listener,
                                                 final NotificationFilter filter, final Object handBack,
                                                 final NotifListener notifListener,
                                                 final MBeanListener mbeanListener)
            throws StatementException
    {
        // A context with a freshly generated notification id is created, with this connection's id
        // passed as text.
        final NotificationContext notificationContext = NotificationContext
                .newContextWithNewId("" + getJmxConnectionId(), objectName, listener, filter, handBack);
        // The context is stored both in the manager and on the MBeanListener before anything is
        // sent, so removeMBeanListener can later find it through the MBeanListener.
        getNotificationContextManager().addNotificationContext(notificationContext);
        mbeanListener.setNotificationContext(notificationContext);
        // compareAndSet installs the update hook only when none is set, so a NotifListener used by
        // several MBeans gets exactly one hook; removeMBeanListener clears it once the listener's
        // MBean count reaches zero.
        notifListener.getUpdateListener()
                .compareAndSet(null, new UpdateListener<NotifListener>()
                {
                    @Override
                    public boolean onUpdateEvent(final NotifListener val)
                    {
                        try {
                            // Forwards every update of the NotifListener to the remote side; a
                            // failure is only logged, because this callback cannot throw
                            // StatementException.
                            submit(BridgedConnection.this, new UpdateNotificationListenerPost(notifListener));
                        }
                        catch (StatementException e) {
                            getRemoteLogger().error(e);
                        }
                        return false;
                    }
                });
        // Sent last, after all local state is in place; if submit throws, the context stays
        // registered locally and on the MBeanListener.
        submit(this, new AddMBeanListenerPost(notificationContext.getNotificationId(), objectName, notifListener));
        return listener;
    }

    @Override
    public NotificationListener addNotificationListener(final NotificationContextManager contextManager, final String notificationId,
                                                        final ObjectName objectName,
                                                        final NotificationListener listener,
                                                        final NotificationFilter filter, final Object handBack)
            throws InstanceNotFoundException, IOException, StatementException
    {
        // Unlike addMBeanListener, the caller supplies both the manager and the notification id,
        // and the filter is sent to the remote side along with the name.
        contextManager.addNotificationContext(NotificationContext.newContext(notificationId, objectName, listener, filter, handBack));
        submit(this, new AddNotificationListenerPost(notificationId, objectName, filter));
        return listener;
    }

    @Override
    public void removeMBeanListener(final ObjectName objectName, final NotifListener notifListener,
                                    final MBeanListener mbeanListener, final Object handBack)
            throws StatementException
    {
        // The count is read before the remote request; the update hook is cleared only when the
        // NotifListener no longer counts any MBeans.
        if (notifListener.getMBeanCount() == 0) {
            notifListener.getUpdateListener().set(null);
        }
        // Sent before the local cleanup, so if submit throws the local context is kept.
        submit(this, new RemoveMBeanListenerRequest(notifListener.getObjectId(), objectName));
        final NotificationContext notificationContext = mbeanListener.getNotificationContext();
        if (notificationContext != null) {
            getNotificationContextManager().removeNotificationContext(notificationContext);
        }
        else {
            // A missing context is reported only after the remote removal has already been sent.
            throw new StatementException(String.format("Null NotificationContext for MBeanListener [%s]", mbeanListener));
        }
    }

    @Override
    public void removeNotificationListener(final NotificationContextManager contextManager,
                                           final String notificationId)
            throws StatementException, ListenerNotFoundException, InstanceNotFoundException, IOException
    {
        // Local state is dropped first, so the context is gone locally even if the remote request
        // then fails.
        final NotificationContext notificationContext = contextManager.getNotificationContext(notificationId);
        contextManager.removeNotificationContext(notificationContext);
        submit(this, new RemoveNotificationListenerRequest(notificationId));
    }

    @Override
    public void updateNotificationListeners(final NotificationContextManager contextManager, final String[] notificationIds, final boolean pause,
                                            final long timeStamp) throws StatementException {
        // Nothing local changes here; the ids, pause flag and timestamp are only forwarded to the
        // remote side.
        submit(this, new UpdateNotificationListenersPost(notificationIds, pause, timeStamp));
    }

    public String getConnectStatusDesc()
    {
        // Example result: "Connected at <date> from <remote address>", where the date is the last
        // connect action time recorded by the constructor's listener.
        return String.format("%s at %s from %s", isJmxConnected() ? "Connected" : "Disconnected",
                             new Date(getLastConnectActionTime()).toString(), getRemoteAddress());
    }

    @Override
    public String toString()
    {
        // Includes getConnectStatusDesc, so every log line that prints this connection, such as
        // those in openJmxConnection and closeJmxConnection, also reads the remote address and
        // status.
        return String.format("%s %s %s %s [%s]",
                             getClass().getSimpleName(),
                             getName(),
                             (getServerConnectorContext() != null) ? getServerConnectorContext().getName() : "Not connected",
                             getUrl(),
                             getConnectStatusDesc());
    }
}
