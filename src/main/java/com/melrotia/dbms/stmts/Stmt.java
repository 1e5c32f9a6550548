package com.melrotia.dbms.stmts;

import com.melrotia.dbms.session.Session;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Base of the insert, update and delete statements: the session a statement runs in and the
 * statement prepared for its SQL.
 */
public abstract class Stmt {

    private Session           session           = null;
    private PreparedStatement preparedStatement = null;

    public void setSession(final Session session) {
        this.session = session;
    }

    public Session getSession() {
        return this.session;
    }

    /**
     * Prepares sql in the current session; the session closes it with its connection.
     */
    public void newPreparedStatement(final String sql)
            throws SQLException {
        this.preparedStatement = getSession().getPreparedStatement(sql);
    }

    public PreparedStatement getPreparedStatement() {
        return this.preparedStatement;
    }

    public abstract int execute(Session session)
            throws SQLException;
}
