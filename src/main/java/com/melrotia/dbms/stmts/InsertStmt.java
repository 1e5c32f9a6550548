/*
 * Builds a parameterised INSERT statement for one table from the attribute names of its
 * InsertStmtArgs when the object is created. Callers set the values positionally with
 * setInsertArgs. execute binds every arg in order, runs the insert and commits inside a
 * transaction on the given session. When a sequence name was supplied, execute returns that
 * sequence's current value, read from the session after the insert. Otherwise it returns -1. On
 * SQLException the SQL is logged and the exception rethrown before any commit.
 */
package com.melrotia.dbms.stmts;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.melrotia.dbms.args.InsertStmtArg;
import com.melrotia.dbms.args.SqlArg;
import com.melrotia.dbms.session.Session;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class InsertStmt
        extends Stmt {
    private static final Log logger = LogFactory.getLog(InsertStmt.class);

    // Instance variables
    private final List<InsertStmtArg> insertStmtArgs;
    private final String            sequenceName;
    private final String            insertSql;

    private InsertStmt(final String tableName, final String sequenceName, final InsertStmtArg... insertStmtArgs) {

        this.sequenceName = sequenceName;
        // The column list and placeholders come from the same array that is stored below, so
        // column order and binding order always agree.
        this.insertSql = generateInsertSql(tableName, insertStmtArgs);
        this.insertStmtArgs = Arrays.asList(insertStmtArgs);
    }


    /**
     * With no sequence name, execute always returns -1.
     */
    public static InsertStmt create(final String tableName, final InsertStmtArg... insertArgs) {
        return new InsertStmt(tableName, null, insertArgs);
    }

    public static InsertStmt create(final String tableName, final String seqName, final InsertStmtArg... insertArgs) {
        return new InsertStmt(tableName, seqName, insertArgs);
    }

    // Getters
    private List<InsertStmtArg> getInsertStmtArgs() {
        return this.insertStmtArgs;
    }

    private String getSequenceName() {
        return this.sequenceName;
    }

    private String getInsertSql() {
        return this.insertSql;
    }

    /**
     * Values are matched to args by position. Extra values throw IndexOutOfBoundsException from
     * List.get, and missing ones leave the later args as they were.
     */
    public void setInsertArgs(final Object... objArgs) {
        int cnt = 0;
        for (final Object objArg : objArgs) {
            final InsertStmtArg arg = getInsertStmtArgs().get(cnt++);
            arg.setValue(objArg);
        }
    }

    @Override
    public int execute(final Session session)
            throws SQLException {
        this.setSession(session);
        session.beginTransaction();

        try {
            this.newPreparedStatement(getInsertSql());

            // Each arg gets the next index from 1 upward, one per "?" produced by
            // generateInsertSql.
            int k = 1;

            for (final InsertStmtArg arg : getInsertStmtArgs())
                arg.applyValue(k++, this.getPreparedStatement());

            this.getPreparedStatement().executeUpdate();
        }
        catch (final SQLException e) {
            logger.error("SQLException with SQL: " + getInsertSql(), e);
            throw e;
        }

        // Return the current sequence value when a sequence is given, otherwise -1
        int retval = -1;
        // The sequence lookup runs after executeUpdate and before the commit, so it happens inside
        // the same transaction as the insert.
        if (!Strings.isNullOrEmpty(getSequenceName())) {
            retval = session.getCurrentIntSequenceValue(getSequenceName());
        }

        session.commitTransaction();
        return retval;
    }

    /**
     * Example: table "t" with args named a and b gives "INSERT INTO t (a, b) VALUES (?, ?)". An
     * empty array gives "INSERT INTO t () VALUES ()".
     */
    public static String generateInsertSql(final String tableName, final SqlArg[] insertArgs) {
        final StringBuilder sbuf = new StringBuilder("INSERT INTO " + tableName + " (");

        final List<String> attribList = Lists.newArrayList();
        for (final SqlArg arg : insertArgs)
            attribList.add(arg.getAttribName());

        Joiner.on(", ")
              .appendTo(sbuf, attribList);

        sbuf.append(") VALUES (");

        // Exactly one "?" is added per arg, regardless of its value, so the placeholder count
        // always equals the column count.
        final List<String> valList = Lists.newArrayList();
        for (final SqlArg arg : insertArgs)
            valList.add("?");

        Joiner.on(", ")
              .appendTo(sbuf, valList);

        sbuf.append(")");

        return sbuf.toString();
    }
}
