/*
 * Keeps a registry of TypeProxy objects, indexed three ways: by simple class name, by Class, and
 * by the serialized name of each proxy's Serializer. Registration goes through addType, which the
 * addTypes overloads call for each enum constant or vararg, and which fills all three maps.
 * Lookups then resolve a proxy from a class, a runtime object, a serializer name or a simple name.
 * getTypeProxyForObject can add entries to the class map after registration, so the maps are
 * concurrent to allow writes during lookups.
 */
package com.melrotia.dsji.type;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.melrotia.dsji.shellobjects.Type;
import com.melrotia.polydsl.grammar.ConstructorUnavailableException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.grammar.UnsupportedTypeException;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

/**
 * Manages information about the all the Shell's builtin types, used when
 * identifying objects that can be copied to the workspace and assigned
 * as the value of variables.
 */
public class TypeManager {

    /**
     * Later registrations with the same simple name replace earlier ones here, because addType
     * uses put without checking.
     */
    private final ConcurrentMap<String, TypeProxy> simpleClassNameToTypeProxyMap = Maps.newConcurrentMap();
    /**
     * Besides registered classes, this map also gets subclasses cached by getTypeProxyForObject,
     * so one proxy can appear under several keys.
     */
    private final ConcurrentMap<Class, TypeProxy> classToTypeProxyMap = Maps.newConcurrentMap();
    /**
     * Unlike the other two maps, this one rejects duplicate keys, through addSerializer.
     */
    private final ConcurrentMap<String, Serializer> nameToSerializerMap = Maps.newConcurrentMap();

    // Maps serializer name to serializer object
    private Map<String, Serializer> getNameToSerializerMap() { return this.nameToSerializerMap; }

    // Maps simple classname to TypeProxy
    private Map<String, TypeProxy> getSimpleClassNameToTypeProxyMap() { return this.simpleClassNameToTypeProxyMap; }

    // Maps class to TypeProxy object
    private Map<Class, TypeProxy> getClassToTypeProxyMap() { return this.classToTypeProxyMap; }

    /**
     * Returns null, not an exception, when the class was never registered or cached.
     */
    public TypeProxy getTypeProxy(final Class<?> clazz)
            throws UnsupportedTypeException {
        return getClassToTypeProxyMap().get(clazz);
    }

    /**
     * Tells whether the passed class can be persisted.
     *
     * @param clazz Class
     * @return true if can be serialized
     */
    public boolean isPersistent(final Class<?> clazz) {
        try {
            final TypeProxy typeProxy = getTypeProxy(clazz);
            // A class counts as persistent only if it has a proxy and that proxy has a serializer,
            // so a null from getTypeProxy also gives false.
            return typeProxy != null && typeProxy.getSerializer() != null;
        }
        catch (final UnsupportedTypeException e) {
            return false;
        }
    }

    public boolean hasSerializer(final String name) {
        return name != null && getNameToSerializerMap().containsKey(name);
    }

    /**
     * Returns the Serializer for the given serializer name.
     *
     * @return Matching Serializer object or null if nothing matches
     */
    public Serializer getSerializer(final String name)
            throws StatementException {
        return name == null
                ? null
                : getNameToSerializerMap().get(name);
    }

    public interface EnumHasTypeProxy {
        public TypeProxy getTypeProxy();
    }

    /**
     * Fails with IllegalArgumentException for any class that is not an enum, before any constant
     * is registered.
     */
    public TypeManager addTypes(final Class<? extends EnumHasTypeProxy> types) {
        if (!types.isEnum()) {
            // Turns out that you can add a non-enum class that implements
            // EnumHasTypeProxy, and the getEnumConstants() call will
            // return a null. This check causes an exception to be thrown
            // choking off that possibility.
            throw new IllegalArgumentException();
        }

        for (final EnumHasTypeProxy val : types.getEnumConstants()) {
            addType(val.getTypeProxy());
        }

        return this;
    }

    public TypeManager addTypes(final TypeProxy... typeProxies)
            throws StatementException {
        for (final TypeProxy typeProxy : typeProxies) {
            addType(typeProxy);
        }

        return this;
    }

    /**
     * A proxy without a serializer is accepted, but it stays out of the serializer-name map.
     */
    private void addSerializer(final Serializer serializer) {
        if (serializer != null) {
            if (hasSerializer(serializer.getSerializedName())) {
                throw new InternalError(String.format("Serializer name %s already used", serializer.getSerializedName()));
            }

            getNameToSerializerMap().put(serializer.getSerializedName(), serializer);
        }
    }

    /**
     * Both proxy maps are written before addSerializer runs, so if the serializer name is already
     * taken, the InternalError is thrown with this proxy already registered under its class and
     * simple name.
     */
    public TypeManager addType(final TypeProxy typeProxy) {
        getSimpleClassNameToTypeProxyMap().put(typeProxy.getClassAbbreviation(), typeProxy);
        getClassToTypeProxyMap().put(typeProxy.getProxyClass(), typeProxy);
        addSerializer(typeProxy.getSerializer());
        return this;
    }

    /**
     * Returns the TypeProxy for the given serializer name.
     *
     * @param name Name of the Serializer
     * @return Matching TypeProxy object
     * @throws UnsupportedTypeException if the name is empty or nothing matches
     */
    public TypeProxy getTypeProxyForSerializerName(final String name)
            throws UnsupportedTypeException {
        if (Strings.isNullOrEmpty(name)) {
            throw new UnsupportedTypeException("Empty serializer name");
        }

        // Scans proxies rather than the serializer map because that map yields a Serializer, not
        // its proxy; cached subclass entries only repeat proxies already seen.
        for (final TypeProxy typeProxy : getClassToTypeProxyMap().values()) {
            if (typeProxy.getSerializer() != null &&
                typeProxy.getSerializer().getSerializedName().equals(name)) {
                return typeProxy;
            }
        }

        throw new UnsupportedTypeException("No serializer defined for type " + name);
    }

    public TypeProxy getTypeProxyForObject(final Object obj)
            throws UnsupportedTypeException {
        if (obj == null) {
            return NullProxy.NULL_PROXY;
        }
        else {
            // Arrays resolve to their element type, so a String[] looks up the proxy registered
            // for String.
            final Class<?> clazz = obj.getClass().isArray()
                    ? obj.getClass().getComponentType()
                    : obj.getClass();

            if (getClassToTypeProxyMap().containsKey(clazz)) {
                return getTypeProxy(clazz);
            }
            else {
                // When no exact key exists, the first registered supertype or interface found in
                // the map's iteration order wins, so overlapping registered supertypes can give
                // either proxy.
                for (final Class<?> parentClazz : getClassToTypeProxyMap().keySet()) {
                    if (parentClazz.isAssignableFrom(clazz)) {
                        final TypeProxy match = getTypeProxy(parentClazz);
                        // Caches the match under the subclass, so the next lookup for the same
                        // class is an exact hit.
                        getClassToTypeProxyMap().put(clazz, match);
                        return match;
                    }
                }
            }

            // Reports the original class name, including array classes, and not the element type
            // that was searched.
            throw new UnsupportedTypeException(obj.getClass().getName());
        }
    }

    /**
     * Reads from the simple-name map, so subclasses cached in the class map never produce extra
     * Type entries.
     */
    public Type[] getAllTypes() {
        final List<Type> typeList = Lists.newArrayList();
        for (final TypeProxy typeProxy : getAllTypeProxies()) {
            typeList.add(new Type(typeProxy));
        }

        // Sorted by class name ignoring case, so "integer" and "Integer" are adjacent regardless
        // of registration order.
        Collections.sort(typeList,
                         new Comparator<Type>() {
                             @Override
                             public int compare(final Type type0, final Type type1) {
                                 return type0.getClassName().compareToIgnoreCase(type1.getClassName());
                             }
                         });

        return typeList.toArray(new Type[typeList.size()]);
    }

    public TypeProxy getTypeProxyForSimpleClassName(final String name)
            throws UnsupportedTypeException {
        if (!isSimpleClassNameDefined(name)) {
            throw new UnsupportedTypeException(name);
        }

        return getSimpleClassNameToTypeProxyMap().get(name);
    }

    /**
     * Applies the same name lookup and then refuses proxies created with constructorAvailable
     * false.
     */
    public TypeProxy getTypeProxyForSimpleNameWithConstructorCheck(final String name)
            throws UnsupportedTypeException,
                   ConstructorUnavailableException {
        final TypeProxy typeProxy = getTypeProxyForSimpleClassName(name);

        if (!typeProxy.isConstructorAvailable()) {
            throw new ConstructorUnavailableException(name);
        }

        return typeProxy;
    }

    private Collection<TypeProxy> getAllTypeProxies() {
        return getSimpleClassNameToTypeProxyMap().values();
    }

    public boolean isSimpleClassNameDefined(final String name) {
        return getSimpleClassNameToTypeProxyMap().containsKey(name);
    }
}
