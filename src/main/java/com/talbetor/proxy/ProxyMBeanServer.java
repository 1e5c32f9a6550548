/*
 * Each supported MBeanServer call follows one pattern: build a request message, send it through
 * submit on the current client connector, and read the single value the matching response carries.
 * On an ObjectBridgeException the method tries each checked exception type it declares with
 * rethrow and, if none fits, throws what unchecked gives, so callers see the exceptions a local
 * MBeanServer would raise. Notification listeners never cross the bridge; they are kept as
 * NotificationContext entries in the connector's manager and reach the server only as an id. The
 * connector can be swapped at any time, and each call reads it afresh.
 */
package com.talbetor.proxy;

import com.google.common.collect.Lists;
import com.talbetor.bridge.ClientConnector;
import com.talbetor.bridge.NotificationContext;
import com.talbetor.bridge.NotificationContextManager;
import com.talbetor.bridge.msgs.clientconnector.AddNotificationListenerPost;
import com.talbetor.bridge.msgs.clientconnector.GetAttributeRequest;
import com.talbetor.bridge.msgs.clientconnector.GetAttributeResponse;
import com.talbetor.bridge.msgs.clientconnector.GetAttributesRequest;
import com.talbetor.bridge.msgs.clientconnector.GetAttributesResponse;
import com.talbetor.bridge.msgs.clientconnector.GetDefaultDomainRequest;
import com.talbetor.bridge.msgs.clientconnector.GetDefaultDomainResponse;
import com.talbetor.bridge.msgs.clientconnector.GetDomainsRequest;
import com.talbetor.bridge.msgs.clientconnector.GetDomainsResponse;
import com.talbetor.bridge.msgs.clientconnector.GetMBeanCountRequest;
import com.talbetor.bridge.msgs.clientconnector.GetMBeanCountResponse;
import com.talbetor.bridge.msgs.clientconnector.GetMBeanInfoRequest;
import com.talbetor.bridge.msgs.clientconnector.GetMBeanInfoResponse;
import com.talbetor.bridge.msgs.clientconnector.GetObjectInstanceRequest;
import com.talbetor.bridge.msgs.clientconnector.GetObjectInstanceResponse;
import com.talbetor.bridge.msgs.clientconnector.InvokeRequest;
import com.talbetor.bridge.msgs.clientconnector.InvokeResponse;
import com.talbetor.bridge.msgs.clientconnector.IsInstanceOfRequest;
import com.talbetor.bridge.msgs.clientconnector.IsInstanceOfResponse;
import com.talbetor.bridge.msgs.clientconnector.IsRegisteredRequest;
import com.talbetor.bridge.msgs.clientconnector.IsRegisteredResponse;
import com.talbetor.bridge.msgs.clientconnector.QueryMBeansRequest;
import com.talbetor.bridge.msgs.clientconnector.QueryMBeansResponse;
import com.talbetor.bridge.msgs.clientconnector.QueryNamesRequest;
import com.talbetor.bridge.msgs.clientconnector.QueryNamesResponse;
import com.talbetor.bridge.msgs.clientconnector.RemoveNotificationRequest;
import com.talbetor.bridge.msgs.clientconnector.RequestFromClientConnector;
import com.talbetor.bridge.msgs.clientconnector.SetAttributeRequest;
import com.talbetor.bridge.msgs.clientconnector.SetAttributesRequest;
import com.talbetor.bridge.msgs.clientconnector.SetAttributesResponse;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.msgs.GenericResponse;

import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;
import javax.management.loading.ClassLoaderRepository;

/**
 * The MBeanServer a client connector's RMI connector server serves. Every MBean call becomes a
 * request through the client connector to the TalbeTor server, whose MBeanServer answers it; a
 * failure there comes back as the remote exception itself. Class loading is answered locally, and
 * nothing can be created, registered or instantiated here.
 */
public class ProxyMBeanServer
        implements MBeanServer {

    /**
     * Never registered with MBeanServerFactory; it only supplies the local class loader
     * repository and deserialization.
     */
    private final MBeanServer     localMBeanServer = MBeanServerFactory.newMBeanServer();
    /**
     * Not final because setClientConnector replaces it; each call reads it again, so requests and
     * notification contexts go to whichever connector is set at that moment.
     */
    private       ClientConnector clientConnector;

    public ProxyMBeanServer(final ClientConnector clientConnector) {
        this.clientConnector = clientConnector;
    }

    public ClientConnector getClientConnector() {
        return this.clientConnector;
    }

    /**
     * The connector server is kept per service url and reused, so a new client connector takes
     * the proxy over.
     */
    public void setClientConnector(final ClientConnector clientConnector) {
        this.clientConnector = clientConnector;
    }

    /**
     * Read through the current connector each time, so after setClientConnector the add and remove
     * paths work on the new connector's manager and no longer see contexts held by the old one.
     */
    private NotificationContextManager getNotificationContextManager() {
        return this.getClientConnector().getNotificationContextManager();
    }

    /**
     * Unchecked cast: T is taken from the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    private <T extends GenericResponse> T submit(final RequestFromClientConnector request)
            throws ObjectBridgeException {
        // The cast is erased, so a response of a different type from the one the caller expects
        // fails with ClassCastException at the caller's assignment, not here.
        return (T) this.getClientConnector().submit(request);
    }

    /**
     * Throws the remote exception when it is of the given type; otherwise returns.
     */
    private static <E extends Exception> void rethrow(final ObjectBridgeException e, final Class<E> type)
            throws E {
        // isInstance also matches subclasses, and a null remote exception matches nothing. For
        // example, with type InstanceNotFoundException a remote InstanceNotFoundException is
        // thrown as it is, while a remote MBeanException makes rethrow simply return.
        if (type.isInstance(e.getRemoteException()))
            throw type.cast(e.getRemoteException());
    }

    /**
     * The remote exception when it is unchecked. Any other failure becomes a RuntimeException with
     * the message only, since a JMX client need not have the remote exception's class.
     */
    private static RuntimeException unchecked(final ObjectBridgeException e) {
        final Throwable remoteException = e.getRemoteException();
        // An Error cannot be returned as a RuntimeException, so it is thrown from here; callers
        // still write throw unchecked(e), so the compiler knows the catch block never completes.
        if (remoteException instanceof Error)
            throw (Error) remoteException;
        if (remoteException instanceof RuntimeException)
            return (RuntimeException) remoteException;
        // Reached for a checked remote exception that no caller rethrew, or for no remote
        // exception at all; the message is the bridge exception's, not the remote one's.
        return new RuntimeException(e.getMessage());
    }

    private RuntimeOperationsException refuse(final String operation) {
        // For this class the message reads, for example, "createMBean is not supported by
        // ProxyMBeanServer"; a subclass would put its own simple name there.
        final String msg = String.format("%s is not supported by %s", operation, this.getClass().getSimpleName());
        // RuntimeOperationsException is the unchecked wrapper JMX uses for refused calls. The
        // exception is returned rather than thrown, so each caller writes throw and still
        // satisfies its return type.
        return new RuntimeOperationsException(new UnsupportedOperationException(msg), msg);
    }

    @Override
    public ObjectInstance createMBean(final String className, final ObjectName name) {
        throw this.refuse("createMBean");
    }

    @Override
    public ObjectInstance createMBean(final String className, final ObjectName name, final ObjectName loaderName) {
        throw this.refuse("createMBean");
    }

    @Override
    public ObjectInstance createMBean(final String className, final ObjectName name, final Object[] params,
                                      final String[] signature) {
        throw this.refuse("createMBean");
    }

    @Override
    public ObjectInstance createMBean(final String className, final ObjectName name, final ObjectName loaderName,
                                      final Object[] params, final String[] signature) {
        throw this.refuse("createMBean");
    }

    @Override
    public ObjectInstance registerMBean(final Object object, final ObjectName name) {
        throw this.refuse("registerMBean");
    }

    @Override
    public void unregisterMBean(final ObjectName name) {
        throw this.refuse("unregisterMBean");
    }

    @Override
    public ObjectInstance getObjectInstance(final ObjectName name)
            throws InstanceNotFoundException {
        try {
            final GetObjectInstanceResponse response = this.submit(new GetObjectInstanceRequest(name));
            return response.getObjectInstance();
        }
        catch (ObjectBridgeException e) {
            // A remote InstanceNotFoundException leaves here. Any other failure falls through to
            // unchecked, which throws an Error itself and otherwise hands back the
            // RuntimeException thrown on the next line.
            rethrow(e, InstanceNotFoundException.class);
            throw unchecked(e);
        }
    }

    @Override
    public Set<ObjectInstance> queryMBeans(final ObjectName name, final QueryExp query) {
        try {
            final QueryMBeansResponse response = this.submit(new QueryMBeansRequest(name, query));
            return response.getResults();
        }
        catch (ObjectBridgeException e) {
            // queryMBeans declares no checked exception, so every remote failure surfaces
            // unchecked.
            throw unchecked(e);
        }
    }

    @Override
    public Set<ObjectName> queryNames(final ObjectName name, final QueryExp query) {
        try {
            final QueryNamesResponse response = this.submit(new QueryNamesRequest(name, query));
            return response.getResults();
        }
        catch (ObjectBridgeException e) {
            throw unchecked(e);
        }
    }

    @Override
    public boolean isRegistered(final ObjectName name) {
        try {
            final IsRegisteredResponse response = this.submit(new IsRegisteredRequest(name));
            return response.isRegistered();
        }
        catch (ObjectBridgeException e) {
            throw unchecked(e);
        }
    }

    @Override
    public Integer getMBeanCount() {
        try {
            final GetMBeanCountResponse response = this.submit(new GetMBeanCountRequest());
            return response.getCount();
        }
        catch (ObjectBridgeException e) {
            throw unchecked(e);
        }
    }

    @Override
    public Object getAttribute(final ObjectName name, final String attribute)
            throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException {
        try {
            final GetAttributeResponse response = this.submit(new GetAttributeRequest(name, attribute));
            return response.getObject();
        }
        catch (ObjectBridgeException e) {
            // The four declared types are tried in turn, and none is a subclass of another, so at
            // most one matches and the order does not change the outcome.
            rethrow(e, MBeanException.class);
            rethrow(e, AttributeNotFoundException.class);
            rethrow(e, InstanceNotFoundException.class);
            rethrow(e, ReflectionException.class);
            throw unchecked(e);
        }
    }

    @Override
    public AttributeList getAttributes(final ObjectName name, final String[] attributes)
            throws InstanceNotFoundException, ReflectionException {
        try {
            final GetAttributesResponse response = this.submit(new GetAttributesRequest(name, attributes));
            return response.getAttributeList();
        }
        catch (ObjectBridgeException e) {
            rethrow(e, InstanceNotFoundException.class);
            rethrow(e, ReflectionException.class);
            throw unchecked(e);
        }
    }

    @Override
    public void setAttribute(final ObjectName name, final Attribute attribute)
            throws InstanceNotFoundException, AttributeNotFoundException, InvalidAttributeValueException,
                   MBeanException, ReflectionException {
        try {
            // The response is not read, because a set that does not fail has nothing to return.
            this.submit(new SetAttributeRequest(name, attribute));
        }
        catch (ObjectBridgeException e) {
            rethrow(e, InstanceNotFoundException.class);
            rethrow(e, AttributeNotFoundException.class);
            rethrow(e, InvalidAttributeValueException.class);
            rethrow(e, MBeanException.class);
            rethrow(e, ReflectionException.class);
            throw unchecked(e);
        }
    }

    @Override
    public AttributeList setAttributes(final ObjectName name, final AttributeList attributes)
            throws InstanceNotFoundException, ReflectionException {
        try {
            final SetAttributesResponse response = this.submit(new SetAttributesRequest(name, attributes));
            // The list holds the attributes as the remote MBeanServer's setAttributes reports them
            // set, which can be fewer than were asked for.
            return response.getAttributeList();
        }
        catch (ObjectBridgeException e) {
            rethrow(e, InstanceNotFoundException.class);
            rethrow(e, ReflectionException.class);
            throw unchecked(e);
        }
    }

    @Override
    public Object invoke(final ObjectName name, final String operationName, final Object[] params,
                         final String[] signature)
            throws InstanceNotFoundException, MBeanException, ReflectionException {
        final InvokeRequest request;
        // A parameter that cannot be serialized is refused before anything is sent.
        try {
            // The constructor itself can throw NotSerializableException, which is why the request
            // is built apart from the submit below.
            request = new InvokeRequest(name, operationName, params, signature);
        }
        catch (NotSerializableException e) {
            // Wrapped as an IllegalArgumentException inside RuntimeOperationsException, the
            // unchecked form JMX uses for bad arguments, with the same message on both.
            throw new RuntimeOperationsException(new IllegalArgumentException(e.getMessage()), e.getMessage());
        }

        try {
            final InvokeResponse response = this.submit(request);
            return response.getObject();
        }
        catch (ObjectBridgeException e) {
            rethrow(e, InstanceNotFoundException.class);
            rethrow(e, MBeanException.class);
            rethrow(e, ReflectionException.class);
            throw unchecked(e);
        }
    }

    @Override
    public String getDefaultDomain() {
        try {
            final GetDefaultDomainResponse response = this.submit(new GetDefaultDomainRequest());
            return response.getDefaultDomain();
        }
        catch (ObjectBridgeException e) {
            throw unchecked(e);
        }
    }

    @Override
    public String[] getDomains() {
        try {
            final GetDomainsResponse response = this.submit(new GetDomainsRequest());
            return response.getDomains();
        }
        catch (ObjectBridgeException e) {
            throw unchecked(e);
        }
    }

    /**
     * The listener stays here under a new notification id; the server adds one of its own that
     * sends each notification passing the filter back under that id.
     */
    @Override
    public void addNotificationListener(final ObjectName name, final NotificationListener listener,
                                        final NotificationFilter filter, final Object handback)
            throws InstanceNotFoundException {
        // The new id ties the server's later notifications to this entry, and the client name
        // records which connector registered it.
        final NotificationContext notificationContext =
                NotificationContext.newContextWithNewId(this.getClientConnector().getClientName(), name, listener,
                                                        filter, handback);
        // Registered locally before the post, so a notification sent back under the id as soon as
        // the server adds its listener already finds its context.
        this.getNotificationContextManager().addNotificationContext(notificationContext);
        try {
            // Only the id, the MBean name and the filter are posted; the listener and the handback
            // stay in this process.
            this.submit(new AddNotificationListenerPost(notificationContext.getNotificationId(), name, filter));
        }
        catch (ObjectBridgeException e) {
            rethrow(e, InstanceNotFoundException.class);
            throw unchecked(e);
        }
    }

    @Override
    public void addNotificationListener(final ObjectName name, final ObjectName listener,
                                        final NotificationFilter filter, final Object handback) {
        // Listeners named by ObjectName are refused here and in both remove forms below; only
        // NotificationListener objects are kept as local contexts.
        throw this.refuse("addNotificationListener with an MBean listener");
    }

    @Override
    public void removeNotificationListener(final ObjectName name, final ObjectName listener) {
        throw this.refuse("removeNotificationListener with an MBean listener");
    }

    @Override
    public void removeNotificationListener(final ObjectName name, final ObjectName listener,
                                           final NotificationFilter filter, final Object handback) {
        throw this.refuse("removeNotificationListener with an MBean listener");
    }

    /**
     * Removes every registration of the listener on this MBean, whatever its filter and handback.
     */
    @Override
    public void removeNotificationListener(final ObjectName name, final NotificationListener listener)
            throws InstanceNotFoundException, ListenerNotFoundException {
        // The Partial match ignores filter and handback. For example, one listener added twice on
        // the same MBean with different filters gives two matches, and both are removed.
        final NotificationContext probe = NotificationContext.newContext(null, name, listener, null, null);
        // Copied into a list before any removal, so the loop in removeNotificationContexts walks
        // this copy while the manager changes.
        final List<NotificationContext> matches =
                Lists.newArrayList(this.getNotificationContextManager().getMatches(NotificationContext.Type.Partial, probe));
        // Checked locally: with no match the server is never asked, so an unknown MBean also ends
        // in ListenerNotFoundException, not InstanceNotFoundException.
        if (matches.isEmpty())
            throw new ListenerNotFoundException("Listener not registered for " + name);

        this.removeNotificationContexts(matches);
    }

    /**
     * Removes one registration matching listener, filter and handback.
     */
    @Override
    public void removeNotificationListener(final ObjectName name, final NotificationListener listener,
                                           final NotificationFilter filter, final Object handback)
            throws InstanceNotFoundException, ListenerNotFoundException {
        // A Full match compares filter and handback as well, so a listener added with one filter
        // is not found when removed with another.
        final NotificationContext probe = NotificationContext.newContext(null, name, listener, filter, handback);
        final Collection<NotificationContext> matches =
                this.getNotificationContextManager().getMatches(NotificationContext.Type.Full, probe);
        if (matches.isEmpty())
            throw new ListenerNotFoundException("Listener not registered for " + name);

        // Only the first match goes. A listener added twice with the same filter and handback
        // needs two calls to remove both registrations.
        this.removeNotificationContexts(Lists.newArrayList(matches.iterator().next()));
    }

    private void removeNotificationContexts(final List<NotificationContext> notificationContexts)
            throws InstanceNotFoundException, ListenerNotFoundException {
        for (final NotificationContext notificationContext : notificationContexts) {
            // Each context leaves the manager before its removal request is sent. If a request
            // fails the loop stops there: earlier contexts are already gone on both sides and
            // later ones stay registered.
            this.getNotificationContextManager().removeNotificationContext(notificationContext);
            try {
                this.submit(new RemoveNotificationRequest(notificationContext.getNotificationId()));
            }
            catch (ObjectBridgeException e) {
                rethrow(e, InstanceNotFoundException.class);
                rethrow(e, ListenerNotFoundException.class);
                throw unchecked(e);
            }
        }
    }

    @Override
    public MBeanInfo getMBeanInfo(final ObjectName name)
            throws InstanceNotFoundException, IntrospectionException, ReflectionException {
        try {
            final GetMBeanInfoResponse response = this.submit(new GetMBeanInfoRequest(name));
            return response.getMBeanInfo();
        }
        catch (ObjectBridgeException e) {
            rethrow(e, InstanceNotFoundException.class);
            // getMBeanInfo is the only method here that declares IntrospectionException, so it
            // joins the usual not-found and reflection checks.
            rethrow(e, IntrospectionException.class);
            rethrow(e, ReflectionException.class);
            throw unchecked(e);
        }
    }

    @Override
    public boolean isInstanceOf(final ObjectName name, final String className)
            throws InstanceNotFoundException {
        try {
            final IsInstanceOfResponse response = this.submit(new IsInstanceOfRequest(name, className));
            return response.isInstanceOf();
        }
        catch (ObjectBridgeException e) {
            rethrow(e, InstanceNotFoundException.class);
            throw unchecked(e);
        }
    }

    @Override
    public Object instantiate(final String className) {
        // Refused in all four forms, like createMBean.
        throw this.refuse("instantiate");
    }

    @Override
    public Object instantiate(final String className, final ObjectName loaderName) {
        throw this.refuse("instantiate");
    }

    @Override
    public Object instantiate(final String className, final Object[] params, final String[] signature) {
        throw this.refuse("instantiate");
    }

    @Override
    public Object instantiate(final String className, final ObjectName loaderName, final Object[] params,
                              final String[] signature) {
        throw this.refuse("instantiate");
    }

    @Override
    @Deprecated
    public ObjectInputStream deserialize(final ObjectName name, final byte[] data)
            throws OperationsException {
        // The name is looked up in the local server, which holds none of the remote MBeans, so a
        // remote MBean's name ends in InstanceNotFoundException, an OperationsException.
        return this.localMBeanServer.deserialize(name, data);
    }

    @Override
    @Deprecated
    public ObjectInputStream deserialize(final String className, final byte[] data)
            throws OperationsException, ReflectionException {
        // The class is resolved through the local server's class loader repository.
        return this.localMBeanServer.deserialize(className, data);
    }

    @Override
    @Deprecated
    public ObjectInputStream deserialize(final String className, final ObjectName loaderName, final byte[] data)
            throws OperationsException, ReflectionException {
        return this.localMBeanServer.deserialize(className, loaderName, data);
    }

    /**
     * The remote MBeans' classes are not here, so every MBean gets this class's own loader.
     */
    @Override
    public ClassLoader getClassLoaderFor(final ObjectName mbeanName) {
        return this.getClass().getClassLoader();
    }

    @Override
    public ClassLoader getClassLoader(final ObjectName loaderName) {
        // loaderName is ignored, null included, and the answer is this class's own loader in every
        // case.
        return this.getClass().getClassLoader();
    }

    @Override
    public ClassLoaderRepository getClassLoaderRepository() {
        // Holds only the local server's loaders, never those of the remote server.
        return this.localMBeanServer.getClassLoaderRepository();
    }
}
