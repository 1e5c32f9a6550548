package com.melrotia.dbms.session;

import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.query.ObjectQuery;
import com.melrotia.dbms.shard.common.Instance;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One database connection. Transactions nest: only the outermost commitTransaction commits, and a
 * rollback ends every level at once.
 */
public class Session {
    private static final Log logger = LogFactory.getLog(Session.class);

    private final Connection  connection;
    private PreparedStatement currentPreparedStatement = null;
    private int               transactionDepth         = 0;

    public Session(final Connection connection) {
        this.connection = connection;
    }

    private Connection getConnection() {
        return this.connection;
    }

    /**
     * The args are bound in order to the '?' placeholders of sql. The statement is kept as the
     * current one, so another thread can cancel it.
     */
    public PreparedStatement getPreparedStatement(final String sql, final WhereArg... args)
            throws SQLException {
        final PreparedStatement ps = getConnection().prepareStatement(sql);
        int k = 1;
        for (final WhereArg arg : args)
            arg.applyValue(k++, ps);

        setCurrentPreparedStatement(ps);
        return ps;
    }

    public PreparedStatement getPreparedStatement(final String sql, final List<WhereArg> args)
            throws SQLException {
        return getPreparedStatement(sql, args.toArray(new WhereArg[args.size()]));
    }

    public synchronized PreparedStatement getCurrentPreparedStatement() {
        return this.currentPreparedStatement;
    }

    private synchronized void setCurrentPreparedStatement(final PreparedStatement ps) {
        this.currentPreparedStatement = ps;
    }

    public void beginTransaction()
            throws SQLException {
        if (this.transactionDepth++ == 0)
            getConnection().setAutoCommit(false);
    }

    public void commitTransaction()
            throws SQLException {
        if (--this.transactionDepth == 0)
            getConnection().commit();
    }

    public void verifyTransactionDepth(final int depth)
            throws SQLException {
        if (this.transactionDepth != depth)
            throw new SQLException("Transaction depth is " + this.transactionDepth + ", expected " + depth);
    }

    /**
     * Derby keeps no per-session current value, so this is one less than the value the sequence
     * hands out next (sequences here step by 1).
     */
    public int getCurrentIntSequenceValue(final String seq)
            throws SQLException {
        final PreparedStatement ps = getPreparedStatement("VALUES SYSCS_UTIL.SYSCS_PEEK_AT_SEQUENCE(CURRENT SCHEMA, ?)",
                                                          new WhereArg(seq.toUpperCase()));
        ResultSet rs = null;
        try {
            rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1) - 1;
        }
        finally {
            close(this, ps, rs);
        }
    }

    public <T> ObjectQuery<T> newObjectQuery(final Class<T> resultClass, final boolean useAnnotations) {
        return ObjectQuery.newObjectQuery(this, resultClass, useAnnotations);
    }

    /**
     * Work not committed is rolled back before the connection closes. A null session is ignored.
     */
    public static void close(final Session session) {
        if (session == null)
            return;

        try {
            if (!session.getConnection().getAutoCommit())
                session.getConnection().rollback();
            session.getConnection().close();
        }
        catch (final SQLException e) {
            logger.error("In Session.close()", e);
        }
    }

    /**
     * Closes the result set and statement; the session stays open.
     */
    public static void close(final Session session, final PreparedStatement ps, final ResultSet rs) {
        try {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
        }
        catch (final SQLException e) {
            logger.error("In Session.close()", e);
        }

        if (session != null && session.getCurrentPreparedStatement() == ps)
            session.setCurrentPreparedStatement(null);
    }

    /**
     * A session from the pool of the shard instance named instanceId.
     */
    public static Session getUpdateSession(final String instanceId)
            throws SQLException {
        return new Session(Instance.getInstance(instanceId).getSessionPool().getConnection());
    }

    /**
     * Opens and closes a session of the instance; throws if it cannot connect.
     */
    public static void validateConnection(final Instance instance)
            throws SQLException {
        close(getUpdateSession(instance.getInstanceId()));
    }

    public static void rollbackTransaction(final Session session, final SQLException e) {
        rollbackTransaction(session, e, true);
    }

    /**
     * Rolls back every nesting level. With logException the cause is logged as well. A null
     * session is ignored.
     */
    public static void rollbackTransaction(final Session session, final Throwable e, final boolean logException) {
        if (logException)
            logger.error("Rolling back transaction after: " + e);

        if (session == null)
            return;

        session.transactionDepth = 0;
        try {
            if (!session.getConnection().getAutoCommit())
                session.getConnection().rollback();
        }
        catch (final SQLException re) {
            logger.error("In Session.rollbackTransaction()", re);
        }
    }
}
