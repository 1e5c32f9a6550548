package com.melrotia.dbms.drivers.derby;

import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.derby.jdbc.ClientConnectionPoolDataSource;
import org.apache.derby.jdbc.ClientDriver;

/**
 * Derby through its network server, at the dbms.host "host:port", so that several JVMs share the
 * database.
 */
public class DerbyClientSession
        extends SessionPoolProvider {

    /**
     * The driver class name is kept by the base class, and getNonPooledSession loads it again
     * before connecting.
     */
    public DerbyClientSession() {
        super(ClientDriver.class.getName());
    }

    @Override
    public Session getNonPooledSession(final String dbmshost,
                                       final String dbmsname,
                                       final String username,
                                       final String password)
            throws SQLException, ClassNotFoundException {

        Class.forName(getDriverClassName());
        String url = "jdbc:derby://" + dbmshost + "/" + dbmsname;
        Connection conn = DriverManager.getConnection(url, username, password);
        // Auto-commit is off from the start, so work stays uncommitted until
        // Session.commitTransaction reaches depth zero; Session.close rolls back anything left.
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

        // The server string must hold a colon followed by a numeric port, so "localhost:1527"
        // gives host "localhost" and port 1527. Without a colon, hostAndPort[1] throws
        // ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
        final String[] hostAndPort = server.split(":");
        ClientConnectionPoolDataSource dataSource = new ClientConnectionPoolDataSource();
        dataSource.setDataSourceName(name);
        dataSource.setServerName(hostAndPort[0]);
        dataSource.setPortNumber(Integer.parseInt(hostAndPort[1]));
        dataSource.setDatabaseName(database);
        dataSource.setUser(username);
        dataSource.setPassword(password);

        return dataSource;
    }
}
