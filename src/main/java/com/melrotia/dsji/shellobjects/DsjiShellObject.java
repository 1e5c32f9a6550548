/*
 * Base class for named, session-bound objects that keep a tree of child objects and two sets of
 * listeners, and pass lifecycle events out to them. The constructor registers an internal listener
 * that relays update and delete events to the reference listeners, sorted by name with array
 * indexes compared as numbers. fireConstructorCompleteEvent notifies listeners and then marks the
 * object ready for update. fireUpdateEvent and fireDeleteEvent first recurse into the children in
 * key order, then notify this object's own listeners. All listener, child and MBean state is
 * transient and is rebuilt empty by readObject after deserialization.
 */
package com.melrotia.dsji.shellobjects;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.SupportsLogging;
import com.melrotia.dsji.shellobjects.Reference.ReferenceListener;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.dsji.util.HasObjectId;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.util.HasName;
import com.melrotia.util.Hidden;
import com.melrotia.util.LogLevel;
import com.melrotia.util.MBeanSupport;
import com.melrotia.util.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.MBeanServer;

import org.apache.commons.logging.LogFactory;

import static com.melrotia.util.Utils.quote;
import static java.lang.String.format;

public abstract class DsjiShellObject<T extends HasName>
        implements HasName, HasObjectId, SupportsLogging, Serializable {
    private static final long serialVersionUID = -904554744189012558L;
    private static final org.apache.commons.logging.Log logger = LogFactory.getLog(DsjiShellObject.class);

    /**
     * Number of digits in Integer.MAX_VALUE, which is 10 for 2147483647, so every non-negative int
     * index fits the zero-padded format below.
     */
    private static final int MAX_INT_WIDTH = Integer.toString(Integer.MAX_VALUE).length();
    /**
     * With a width of 10 this is "%s[%010d]", so "arr[2]" becomes "arr[0000000002]" and sorts
     * before "arr[0000000010]". Compared as plain strings, "arr[10]" would come before "arr[2]".
     */
    private static final String ARRAY_ELEMENT_FORMAT = "%s[%0" + MAX_INT_WIDTH + "d]";
    /**
     * Keyed by "className|name" from getChildKey, so two children with the same name but different
     * runtime classes can coexist.
     */
    private transient Map<String, DsjiShellObject> childrenMap = Maps.newConcurrentMap();
    /**
     * Keyed by each listener's id, so adding a second listener with the same id replaces the
     * first.
     */
    private transient Map<Long, ShellObjectListener<T>> shellObjectListenerMap = Maps.newConcurrentMap();
    /**
     * Keyed by listener name, so a reference listener with an existing name replaces the earlier
     * one on this object.
     */
    private transient Map<String, ReferenceListener> referenceListenerMap = Maps.newConcurrentMap();
    /**
     * A plain ArrayList, unlike the concurrent maps above.
     */
    private transient List<MBeanSupport> mbeanList = Lists.newArrayList();
    /**
     * Stays false until fireConstructorCompleteEvent has notified every listener.
     */
    private transient AtomicBoolean readyForUpdate = new AtomicBoolean(false);
    /**
     * Makes fireDeleteEvent act once, and is also the monitor that serializes concurrent delete
     * calls.
     */
    private transient AtomicBoolean deleted = new AtomicBoolean(false);
    private transient AtomicBoolean readonly = new AtomicBoolean(false);
    /**
     * After deserialization this stays null, because readObject does not restore it, until
     * setUserContext is called.
     */
    private transient DsjiSessionContext userContext = null;

    @Hidden
    protected DsjiShellObject(final DsjiSessionContext userContext) {
        this.userContext = userContext;

        // Registered in the base constructor, so every instance built through it relays its own
        // update and delete events to its reference listeners.
        this.addListener(new ShellObjectListener<T>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall, final DsjiSessionContext context, final T obj)
                    throws StatementException {
            }

            @Override
            public void onUpdate(final T value, final String attribName) throws StatementException {
                for (final ReferenceListener listener : getListenerList())
                    listener.onUpdate(DsjiShellObject.this, attribName);
            }

            @Override
            public void onDelete(final DsjiSessionContext context, final T value) throws StatementException {
                // Each reference listener is told about the deletion first; only then is the map
                // cleared, so no reference listener stays registered on a deleted object.
                for (final ReferenceListener listener : getListenerList())
                    listener.onDelete(DsjiShellObject.this);

                getReferenceListenerMap().clear();
            }

            private List<ReferenceListener> getListenerList() {
                // Copies the map values into a list so that sorting works on a snapshot rather
                // than on the live concurrent map.
                final Collection<ReferenceListener> values = getReferenceListenerMap().values();
                final List<ReferenceListener> listenerList = Lists.newArrayList(values);
                Collections.sort(listenerList, new Comparator<ReferenceListener>() {
                    @Override
                    public int compare(final ReferenceListener listener0, final ReferenceListener listener1) {
                        final String str0 = getExpandedString(listener0.getName());
                        final String str1 = getExpandedString(listener1.getName());
                        return str0.compareTo(str1);
                    }

                    // Zero-pads array indexes so element names sort in numeric order
                    private String getExpandedString(final String str) {
                        // Names without a bracket are compared unchanged.
                        if (!str.contains("["))
                            return str;
                        else {
                            // Takes the text before the first '[' as the base name and the text up
                            // to the first ']' as the index. For "items[7]" this gives "items" and
                            // "7", then "items[0000000007]". Integer.valueOf throws
                            // NumberFormatException if that text is not an integer.
                            final String name = str.substring(0, str.indexOf("["));
                            final String index = str.substring(name.length() + 1, str.indexOf("]"));
                            return String.format(ARRAY_ELEMENT_FORMAT, name, Integer.valueOf(index));
                        }
                    }
                });
                return listenerList;
            }
        });
    }

    /**
     * Deserialization does not run this class's field initializers, so the transient collections
     * and flags would otherwise be null. Here they start empty and false again, which also means
     * no listeners, not even the relay listener, are present afterwards.
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.childrenMap = Maps.newConcurrentMap();
        this.shellObjectListenerMap = Maps.newConcurrentMap();
        this.referenceListenerMap = Maps.newConcurrentMap();
        this.mbeanList = Lists.newArrayList();
        this.readyForUpdate = new AtomicBoolean(false);
        this.deleted = new AtomicBoolean(false);
        this.readonly = new AtomicBoolean(false);
    }

    @Hidden
    public DsjiSessionContext getUserSessionContext() { return this.userContext; }

    protected boolean isReadonly() { return this.readonly.get(); }

    @Hidden
    protected void setReadonly(final boolean readonly) { this.readonly.set(readonly); }

    @Hidden
    public void setUserContext(final DsjiSessionContext userContext) {
        this.userContext = userContext;
    }

    @Override
    @Hidden
    public abstract long getObjectId();

    @Hidden
    public abstract DsjiShellAdmin getAdmin();

    private Map<Long, ShellObjectListener<T>> getShellObjectListenerMap() { return this.shellObjectListenerMap; }

    private Map<String, ReferenceListener> getReferenceListenerMap() { return this.referenceListenerMap; }

    @Hidden
    protected boolean isReadyForUpdate() { return this.readyForUpdate.get(); }

    @Hidden
    private void setReadyForUpdate(final boolean readyForUpdate) { this.readyForUpdate.set(readyForUpdate); }

    /**
     * Does nothing at this level, so entries sent to a shell object are dropped unless a subclass
     * overrides this.
     */
    @Override
    @Hidden
    public void addLogEntry(final org.apache.commons.logging.Log logger,
                            final LogLevel logLevel,
                            final boolean writeToXmpp,
                            final String msg) {}

    private List<MBeanSupport> getMBeanList() { return this.mbeanList; }

    /**
     * Registers each MBean on the server host that addMBean stored in it, so addMBean must come
     * first.
     */
    protected void registerMBeans() {
        for (final MBeanSupport mbean : getMBeanList())
            mbean.register(mbean.getMBeanServerHost());
    }

    protected void unregisterMBeans() {
        for (final MBeanSupport mbean : getMBeanList())
            mbean.unregister(mbean.getMBeanServerHost());
    }

    /**
     * Stores the host in each MBean before adding it to the list; duplicates are not checked.
     */
    @Hidden
    protected void addMBean(final MBeanServer mbeanHost, final MBeanSupport... mbeans) {
        for (final MBeanSupport mbean : mbeans) {
            mbean.setMBeanServerHost(mbeanHost);
            this.getMBeanList().add(mbean);
        }
    }

    @Hidden
    public Collection<ShellObjectListener<T>> getListeners() {
        // Returns a sorted copy, so callers iterate a stable list in the listeners' own natural
        // order, even if listeners are added or removed meanwhile.
        final List<ShellObjectListener<T>> retval = Lists.newArrayList(getShellObjectListenerMap().values());
        Collections.sort(retval);
        return retval;
    }

    @Hidden
    public ShellObjectListener<T> addListener(final ShellObjectListener<T> listener) {
        Utils.checkNotNull(listener, "Listener");
        getShellObjectListenerMap().put(listener.getListenerId(), listener);
        return listener;
    }

    @Hidden
    public boolean removeListener(final ShellObjectListener<T> listener) {
        // Removes by id, so it returns true if any listener with that id was present, even a
        // different instance.
        return getShellObjectListenerMap().remove(listener.getListenerId()) != null;
    }

    @Hidden
    protected void fireConstructorCompleteEvent(final boolean constructorCall) throws StatementException {
        // The unchecked cast hands this object to listeners as T.
        for (final ShellObjectListener<T> listener : getListeners())
            listener.onConstructorComplete(constructorCall, getUserSessionContext(), (T)this);
        // Set only after every listener returned; if one throws StatementException, the object is
        // not marked ready for update.
        setReadyForUpdate(true);
    }

    @Hidden
    public void fireUpdateEvent(final String attribName) throws StatementException {
        // Depth-first: children, sorted by key, hear the update before this object's listeners,
        // and the relay listener is among those.
        for (final DsjiShellObject shellObject : getAllChildren())
            shellObject.fireUpdateEvent(attribName);
        for (final ShellObjectListener<T> listener : getListeners())
            listener.onUpdate((T)this, attribName);
    }

    @Hidden
    public void fireDeleteEvent() throws StatementException {
        // A second call, or a concurrent one after the first has finished, sees deleted as true
        // and does nothing. The flag is set only after all notifications, so if a listener throws,
        // a later call runs the whole sequence again.
        synchronized (this.deleted) {
            if (!this.deleted.get()) {
                for (final DsjiShellObject shellObject : getAllChildren())
                    shellObject.fireDeleteEvent();
                for (final ShellObjectListener<T> listener : getListeners())
                    listener.onDelete(getUserSessionContext(), (T)this);
                this.deleted.set(true);
            }
        }
    }

    @Hidden
    public void addReferenceListener(final ReferenceListener listener) {
        // Logged at info level on every add, naming the listener and this object.
        logger.info(format("Adding ReferenceListener %s for %s %s",
                           listener.getName(),
                           this.getClass().getSimpleName(),
                           quote(this.getName())));
        getReferenceListenerMap().put(listener.getName(), listener);
    }

    @Hidden
    public void removeReferenceListener(final String name) {
        logger.info(format("Removing ReferenceListener %s for %s %s",
                           name,
                           this.getClass().getSimpleName(),
                           quote(this.getName())));
        getReferenceListenerMap().remove(name);
    }

    /**
     * Returns a snapshot of the registered reference-listener names, in the map's unspecified key
     * order.
     */
    public String[] getReferences() {
        final Set<String> keys = getReferenceListenerMap().keySet();
        return keys.toArray(new String[keys.size()]);
    }

    private Map<String, DsjiShellObject> getChildrenMap() { return this.childrenMap; }

    private String getChildKey(final DsjiShellObject shellObject) {
        // For a child of runtime class com.x.Foo named "bar", the key is "com.x.Foo|bar".
        return format("%s|%s", shellObject.getClass().getName(), shellObject.getName());
    }

    private String getChildKey(final Class<?> clazz, final String name) {
        // Must produce the same text as the object-based key, so a lookup matches only the child's
        // exact runtime class, not a superclass.
        return format("%s|%s", clazz.getName(), name);
    }

    @Hidden
    public void addChild(final DsjiShellObject shellObject) {
        Utils.checkNotNull(shellObject, "ShellObject Child");
        final String key = getChildKey(shellObject);
        addChild(key, shellObject);
    }

    protected void addChild(final String key, final DsjiShellObject shellObject) {
        // The new child replaces any earlier one with the same key; the clash is only logged as an
        // error.
        final DsjiShellObject oldVal = getChildrenMap().put(key, shellObject);
        if (oldVal != null)
            logger.error(format("Value already assigned for %s with key %s in addChild()",
                                shellObject.getClass().getSimpleName(),
                                key));
    }

    @Hidden
    public void removeChild(final DsjiShellObject shellObject) {
        Utils.checkNotNull(shellObject, "ShellObject Child");
        final String key = getChildKey(shellObject);
        removeChild(key, shellObject);
    }

    protected void removeChild(final String key, final DsjiShellObject shellObject) {
        // Removes by key alone; the object argument is used only in the log text.
        final DsjiShellObject oldVal = getChildrenMap().remove(key);
        if (oldVal == null)
            logger.error(format("Unable to find %s with key %s in removeChild()", shellObject.getClass().getSimpleName(),
                                key));
        else
            logger.info(format("Removed child with key %s - %s", key, shellObject.getClass().getSimpleName()));
    }

    /**
     * Logs an error and returns null when no child matches. Use hasChild to check without logging.
     * The cast to R is unchecked, as in getChildren.
     */
    @Hidden
    public <R> R getChild(final Class<?> clazz, final String name) {
        // clazz must be the child's exact runtime class, because it becomes part of the key.
        final String key = getChildKey(clazz, name);
        final DsjiShellObject retval = getChildrenMap().get(key);
        if (retval == null)
            logger.error(format("Unable to find %s for key %s in getChild()", clazz.getSimpleName(), key));
        return (R) retval;
    }

    @Hidden
    public boolean hasChild(final Class<?> clazz, final String name) {
        final String key = getChildKey(clazz, name);
        return getChildrenMap().containsKey(key);
    }

    private Collection<DsjiShellObject> getAllChildren() {
        // Sorting the snapshot by key gives event propagation a fixed order, independent of the
        // map's iteration order.
        final List<DsjiShellObject> vals = Lists.newArrayList(getChildrenMap().values());
        Collections.sort(vals, new Comparator<DsjiShellObject>() {
            @Override
            public int compare(final DsjiShellObject obj0, final DsjiShellObject obj1) {
                return getChildKey(obj0).compareTo(getChildKey(obj1));
            }
        });
        return vals;
    }

    @Hidden
    public <R> Collection<R> getChildren(final Class<?> clazz) {
        // Matches exact class equality, so subclasses of clazz are excluded. Guava's filter and
        // transform return lazy views over the live map values, so the result reflects later adds
        // and removes.
        final Collection<DsjiShellObject> children = Collections2.filter(getChildrenMap().values(),
                                                                         new Predicate<DsjiShellObject>() {
                                                                             @Override
                                                                             public boolean apply(final DsjiShellObject shellObject) {
                                                                                 return shellObject.getClass().equals(clazz);
                                                                             }
                                                                         });

        return Collections2.transform(children, new Function<DsjiShellObject, R>() {
            @Override
            public R apply(final DsjiShellObject val) {
                return (R)val;
            }
        });
    }

    @Override
    public String toString() {
        return format("%s %s", this.getClass().getSimpleName(), this.getName());
    }

}
