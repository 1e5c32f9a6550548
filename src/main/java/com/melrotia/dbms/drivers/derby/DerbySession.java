/*
 * Derby embedded binding for SessionPoolProvider. It hands EmbeddedDriver's class name to the
 * superclass, opens unpooled sessions through DriverManager, and builds pooled data sources as
 * EmbeddedConnectionPoolDataSource40. The Derby URL and the data source use only the database
 * name, not the host.
 */
package com.melrotia.dbms.drivers.derby;

import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.derby.jdbc.EmbeddedConnectionPoolDataSource40;
import org.apache.derby.jdbc.EmbeddedDriver;

public class DerbySession
        extends SessionPoolProvider {

    public DerbySession() {
        super(EmbeddedDriver.class.getName());
    }

    @Override
    public Session getNonPooledSession(final String dbmshost,
                                       final String dbmsname,
                                       final String username,
                                       final String password)
            throws SQLException, ClassNotFoundException {

        // Loading the driver class by name registers it with DriverManager before getConnection
        // looks for a driver that accepts the URL.
        Class.forName(getDriverClassName());
        // A database name of "testdb", for example, gives "jdbc:derby:testdb".
        String url = "jdbc:derby:" + dbmsname;
        Connection conn = DriverManager.getConnection(url);
        // With autocommit off, work done through the returned Session stays uncommitted until it
        // is committed on the connection.
        conn.setAutoCommit(false);
        return new Session(conn);
    }

    @Override
    public DataSource newSessionPool(final String name,
                                     final String server,
                                     final String database,
                                     final String username,
                                     final String password,
                                     final int maxsize) {

        // The data source is only configured here. It opens no connection until one is requested
        // from it.
        EmbeddedConnectionPoolDataSource40 dataSource = new EmbeddedConnectionPoolDataSource40();
        dataSource.setDataSourceName(name);
        dataSource.setDatabaseName(database);
        dataSource.setUser(username);
        dataSource.setPassword(password);

        return dataSource;
    }
}
