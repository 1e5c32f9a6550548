/*
 * Base class for DBMS-specific session providers: each subclass supplies a driver class name, a
 * way to open one unpooled session, and a way to build a pooled DataSource.
 * setDefaultSessionProviderClassName creates the provider reflectively, gives it a pool built from
 * DbmsServerConfig, and publishes it as the static default. getReadOnlySession and
 * getUpdateSession then draw connections from that pool, which is set only on a provider made
 * through that static method.
 */
package com.melrotia.dbms.session;

import com.melrotia.dbms.config.DbmsServerConfig;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Opens sessions for one kind of DBMS. The default provider is named by class in the properties
 * (session.source.classname) and pools connections to the database the dbms.* properties name.
 */
public abstract class SessionPoolProvider {

    /**
     * This stays null until setDefaultSessionProviderClassName succeeds; both static accessors
     * synchronize on the class.
     */
    private static SessionPoolProvider defaultProvider = null;

    private final String driverClassName;
    private DataSource   sessionPool = null;

    protected SessionPoolProvider(final String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public String getDriverClassName() {
        return this.driverClassName;
    }

    public abstract Session getNonPooledSession(String dbmshost, String dbmsname, String username, String password)
            throws SQLException, ClassNotFoundException;

    public abstract DataSource newSessionPool(String name, String server, String database,
                                              String username, String password, int maxsize);

    /**
     * Creates the provider by its class name and its pool from DbmsServerConfig; it then serves
     * getDefault().
     */
    public static synchronized void setDefaultSessionProviderClassName(final String className)
            throws SQLException {
        final SessionPoolProvider provider;
        try {
            // The named class needs a no-argument constructor, as DerbyClientSession has. A class
            // that is not a SessionPoolProvider fails with a ClassCastException, which is not
            // wrapped in SQLException.
            provider = (SessionPoolProvider) Class.forName(className).getDeclaredConstructor().newInstance();
        }
        catch (final ReflectiveOperationException e) {
            throw new SQLException("Unable to create session provider " + className, e);
        }

        // The DBMS name serves as both the data source name and the database name.
        provider.sessionPool = provider.newSessionPool(DbmsServerConfig.getDbmsName(),
                                                       DbmsServerConfig.getDbmsHost(),
                                                       DbmsServerConfig.getDbmsName(),
                                                       DbmsServerConfig.getDbmsPoolUsername(),
                                                       DbmsServerConfig.getDbmsPoolPassword(),
                                                       DbmsServerConfig.getDbmsPoolSize());
        // The default is replaced only after the pool is built, so an earlier failure leaves the
        // previous default in place.
        defaultProvider = provider;
    }

    public static synchronized SessionPoolProvider getDefault() {
        return defaultProvider;
    }

    public Session getReadOnlySession()
            throws SQLException {
        final Connection conn = this.sessionPool.getConnection();
        // The read-only flag is set on the connection before it is wrapped; Session itself keeps
        // no read-only state.
        conn.setReadOnly(true);
        return new Session(conn);
    }

    public Session getUpdateSession()
            throws SQLException {
        return new Session(this.sessionPool.getConnection());
    }
}
