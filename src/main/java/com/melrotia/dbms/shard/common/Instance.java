/*
 * Holds each shard instance's name and session pool, and keeps process-wide registries of
 * instances and instance groups by name. newInstance builds the pool through the default
 * SessionPoolProvider, so setDefaultSessionProviderClassName must run first. addInstance then
 * makes the instance findable through getInstance, which Session.getUpdateSession uses to get a
 * connection by instance id.
 */
package com.melrotia.dbms.shard.common;

import com.google.common.collect.MapMaker;
import com.melrotia.dbms.session.SessionPoolProvider;

import java.util.Map;

import javax.sql.DataSource;

/**
 * One database the shard server runs requests on, with its own session pool from the default
 * SessionPoolProvider. Instances and instance groups are kept by name.
 */
public class Instance {

    /**
     * These are concurrent maps: adding a second entry under the same name replaces the first, and
     * looking up an unknown name returns null.
     */
    private static final Map<String, Instance>      instances      = new MapMaker().makeMap();
    private static final Map<String, InstanceGroup> instanceGroups = new MapMaker().makeMap();

    private final String     name;
    private final DataSource sessionPool;

    public static Instance newInstance(final String name, final String dbmshost, final String dbmsname,
                                       final String username, final String password, final int poolSize) {
        // Throws NullPointerException if no default provider has been set.
        return new Instance(name, SessionPoolProvider.getDefault()
                                                     .newSessionPool(name, dbmshost, dbmsname, username, password, poolSize));
    }

    private Instance(final String name, final DataSource sessionPool) {
        this.name = name;
        this.sessionPool = sessionPool;
    }

    public String getInstanceId() {
        return this.name;
    }

    public DataSource getSessionPool() {
        return this.sessionPool;
    }

    public static Instance addInstance(final Instance instance) {
        instances.put(instance.getInstanceId(), instance);
        return instance;
    }

    public static Instance getInstance(final String name) {
        return instances.get(name);
    }

    public static InstanceGroup addInstanceGroup(final InstanceGroup instanceGroup) {
        instanceGroups.put(instanceGroup.getName(), instanceGroup);
        return instanceGroup;
    }

    public static InstanceGroup getInstanceGroup(final String name) {
        return instanceGroups.get(name);
    }
}
