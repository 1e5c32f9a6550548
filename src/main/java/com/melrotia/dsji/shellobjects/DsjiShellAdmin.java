/*
 * Registry for shell objects of one kind, kept in two concurrent maps: one keyed by object name,
 * one keyed by object id plus class simple name. The name map serves name lookups, counts and the
 * linear id search in getObjectById. The id map is filled and emptied separately and can hold any
 * HasObjectId. Adding to one map never adds to the other, so callers must keep both in step.
 */
package com.melrotia.dsji.shellobjects;

import com.google.common.collect.Maps;
import com.melrotia.dsji.util.HasObjectId;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class DsjiShellAdmin<T extends DsjiShellObject> {
    private static final Log logger = LogFactory.getLog(DsjiShellAdmin.class);

    /**
     * Keyed by getName at insertion; a second object with the same name replaces the first.
     */
    private final Map<String, T> nameMap = Maps.newConcurrentMap();
    /**
     * For id 42 and a class whose simple name is Foo the key is "42|Foo"; classes with the same
     * simple name in different packages share keys.
     */
    private final Map<String, HasObjectId> objectIdMap = Maps.newConcurrentMap();

    private Map<String, T> getNameMap() {
        return nameMap;
    }

    //////////////////////////////////////////////////////////////////////////
    // Map by object name
    //////////////////////////////////////////////////////////////////////////

    @Hidden
    public T getFromNameMap(String name)
            throws StatementException {
        Utils.checkNotNullOrEmpty(name, "Name");

        T object = getNameMap().get(name);

        // An unknown name throws with the quoted name, while getFromNameMapNoError returns null
        // for the same case.
        if (object == null) {
            throw new StatementException(Utils.quote(name) + " not found.");
        }

        return object;
    }

    @Hidden
    public int getCount() {
        // Counts only the name map; objects registered only by id are not included.
        return getNameMapSize();
    }

    @Hidden
    public T getFromNameMapNoError(String name) {
        Utils.checkNotNullOrEmpty(name, "Name");
        return getNameMap().get(name);
    }

    @Hidden
    public void addToNameMap(T obj) {
        getNameMap().put(obj.getName(), obj);
    }

    @Hidden
    public T removeFromNameMap(T obj) {
        // Removal uses the object's current name, so if the name changed after adding, the old
        // entry stays and null is returned.
        return getNameMap().remove(obj.getName());
    }

    @Hidden
    public boolean containsName(String name) {
        Utils.checkNotNullOrEmpty(name, "Name");
        return getNameMap().containsKey(name);
    }

    @Hidden
    public Collection<T> getNameMapValues() {
        // Returns the live view of the concurrent map, so iteration sees concurrent changes
        // without throwing ConcurrentModificationException.
        return getNameMap().values();
    }

    @Hidden
    public int getNameMapSize() {
        return getNameMap().size();
    }

    @Hidden
    protected String getRetrieveError(final DsjiShellObject shellObj,
                                      final Exception e) {
        // For an admin class X, object name n and exception message m this gives "In X error
        // retrieving n [m]".
        return String.format("In %s error retrieving %s [%s]",
                             getClass().getSimpleName(),
                             shellObj.getName(),
                             e.getMessage());

    }

    //////////////////////////////////////////////////////////////////////////
    // Map by object id, keyed by id and class name
    //////////////////////////////////////////////////////////////////////////

    private Map<String, HasObjectId> getObjectIdMap() {
        return objectIdMap;
    }

    private String getObjectIdKey(final HasObjectId obj) {
        // Both key builders must use the same format, so a key built from an object matches one
        // built from its class and id; lookups need the exact runtime class, since a superclass
        // has a different simple name.
        return String.format("%d|%s", obj.getObjectId(), obj.getClass().getSimpleName());
    }

    private String getObjectIdKey(Class<?> clazz, long id) {
        return String.format("%d|%s", id, clazz.getSimpleName());
    }

    @Hidden
    public void addToObjectIdMap(final HasObjectId obj) {

        final String key = getObjectIdKey(obj);

        // A duplicate key still overwrites the earlier object; the collision is only logged.
        final HasObjectId oldVal = getObjectIdMap().put(key, obj);
        if (oldVal != null) {
            logger.error(String.format("Value already assigned for %s with key %s in addToObjectIdMap()",
                                       obj.getClass().getSimpleName(),
                                       key));
        }
    }

    @Hidden
    public void removeFromObjectIdMap(final HasObjectId obj) {
        final String key = getObjectIdKey(obj);

        final HasObjectId oldVal = getObjectIdMap().remove(key);
        // Removing an absent key leaves the map unchanged and is only logged.
        if (oldVal == null) {
            logger.error(String.format("Unable to find %s for key %s in removeFromObjectIdMap()",
                                       obj.getClass().getSimpleName(),
                                       key));
        }
    }

    @Hidden
    public <R extends HasObjectId> R getFromObjectIdMap(final Class<?> clazz, final long id) {

        final String key = getObjectIdKey(clazz, id);

        // Returns null when no entry exists, after logging an error, so callers must check for
        // null. The cast to R is unchecked.
        final HasObjectId retval = getObjectIdMap().get(key);
        if (retval == null) {
            logger.error(String.format("Unable to find %s for key %s in getFromObjectIdMap()",
                                       clazz.getSimpleName(),
                                       key));
        }
        return (R) retval;
    }

    @Hidden
    public T getObjectById(long id)
            throws StatementException {

        // Linear scan of the name map, not the id map, so an object registered only by id is never
        // found here.
        for (T mbs : getNameMapValues()) {
            if (mbs.getObjectId() == id) {
                return mbs;
            }
        }

        // The message names this admin class, not the type being looked up, for example "Unable to
        // find <admin class> with id 7".
        throw new StatementException(String.format("Unable to find %s with id %d", this.getClass().getSimpleName(), id));
    }

    @Hidden
    public boolean hasObjectId(final HasObjectId obj) {
        final String key = getObjectIdKey(obj);
        // Checks only the id map, using the runtime class of obj to build the key.
        return getObjectIdMap().containsKey(key);
    }

    @Hidden
    public boolean hasObjectId(final Class<?> clazz, final long id) {
        final String key = getObjectIdKey(clazz, id);
        return getObjectIdMap().containsKey(key);
    }

    @Override
    public String toString() { return getClass().getSimpleName(); }
}
