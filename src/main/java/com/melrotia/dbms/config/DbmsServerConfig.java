/*
 * Static accessors that turn configuration properties read through PropertyUtils into typed values
 * for the DBMS connection pool, named database instances, instance groups and shard class
 * filtering. Some keys are read with getRequiredProperty and have no default, while the others
 * supply one. Per-instance keys are built as "instance." + name + a suffix, so each name listed
 * under instance.name.list picks its own host, database, credentials and pool size.
 */
package com.melrotia.dbms.config;

import com.melrotia.util.PropertyUtils;

public abstract class DbmsServerConfig {
    /**
     * The only constructor is private and the class is abstract, so it cannot be created from
     * outside; every member is static.
     */
    private DbmsServerConfig() {
    }

    public static String getDefaultSessionSourceClassName() {
        return (String) PropertyUtils.getRequiredProperty("session.source.classname");
    }

    public static String getDbmsHost() {
        return PropertyUtils.getProperty("dbms.host", "localhost:5432");
    }

    public static String getDbmsName() {
        return (String) PropertyUtils.getRequiredProperty("dbms.name");
    }

    public static String getDbmsPoolUsername() {
        return (String) PropertyUtils.getRequiredProperty("dbms.pool.username");
    }

    public static String getDbmsPoolPassword() {
        return (String) PropertyUtils.getRequiredProperty("dbms.pool.password");
    }

    public static int getDbmsPoolSize() {
        return PropertyUtils.getProperty("dbms.pool.size", 20);
    }

    public static String[] getInstanceNameList() {
        return PropertyUtils.getStringListProperty("instance.name.list");
    }

    public static String getInstanceHost(String name) {
        // The host default, "localhost:5432", is the same one getDbmsHost uses when its own key is
        // absent.
        return PropertyUtils.getProperty(("instance." + name + ".host"), "localhost:5432");
    }

    public static String getInstanceDatabase(String name) {
        // The database defaults to the instance name itself; for example, instance "orders" with
        // no instance.orders.database key resolves to "orders".
        return PropertyUtils.getProperty(("instance." + name + ".database"), name);
    }

    public static String getInstanceUsername(String name) {
        // Username and password both fall back to an empty string rather than having no value.
        return PropertyUtils.getProperty(("instance." + name + ".username"), "");
    }

    public static String getInstancePassword(String name) {
        return PropertyUtils.getProperty(("instance." + name + ".password"), "");
    }

    public static int getInstancePoolSize(String name) {
        return PropertyUtils.getProperty(("instance." + name + ".pool.size"), 20);
    }

    public static String[] getInstanceGroupNameList() {
        return PropertyUtils.getStringListProperty("instance.group.list");
    }

    public static String[] getInstanceGroupList(String name) {
        return PropertyUtils.getStringListProperty("instance.group." + name);
    }

    /**
     * Class name patterns the shard server and client deserialize; a caller adds its own package.
     */
    public static String[] getShardAcceptedClasses() {
        return PropertyUtils.getStringListProperty("shard.accepted.classes", "java.*,com.melrotia.*");
    }
}
