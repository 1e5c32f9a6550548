/*
 * Builds a DELETE statement for one table, with an optional WHERE clause, when the object is
 * created, and keeps its WhereArg list in constructor order. Callers give the argument values
 * through setWhereArgs before execute. execute then binds each WhereArg to a placeholder, runs the
 * update and commits inside a transaction on the given session. It returns the number of rows
 * deleted. On SQLException it logs the SQL and rethrows without committing.
 */
package com.melrotia.dbms.stmts;

import com.google.common.base.Strings;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.util.PrintString;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DeleteStmt
        extends Stmt {
    private static final Log logger = LogFactory.getLog(DeleteStmt.class);

    // Instance variables
    private final String        deleteSql;
    private final List<WhereArg> whereArgs;

    private DeleteStmt(final String tableName, final String whereSql, final WhereArg... whereArgs) {
        // The SQL text is built once here and never changes, so only argument values differ
        // between executions.
        this.deleteSql = generateDeleteSql(tableName, whereSql);
        this.whereArgs = Arrays.asList(whereArgs);
    }

    public static DeleteStmt create(final String tableName, final WhereArg... whereArgs) {
        return new DeleteStmt(tableName, null, whereArgs);
    }

    /**
     * The second string is passed on as the WHERE clause text, whatever its parameter name.
     */
    public static DeleteStmt create(final String tableName, final String seqName, final WhereArg... whereArgs) {
        return new DeleteStmt(tableName, seqName, whereArgs);
    }

    /**
     * Example: ("orders", "id = ?") gives "DELETE FROM orders WHERE id = ?". A null or empty
     * whereSql gives "DELETE FROM orders", which matches every row of the table.
     */
    public static String generateDeleteSql(final String tableName, final String whereSql) {
        final PrintString sql = new PrintString("DELETE FROM " + tableName);
        if (!Strings.isNullOrEmpty(whereSql))
            sql.print(" WHERE ")
               .print(whereSql);

        return sql.toString();
    }

    // Getters
    private String getDeleteSql() {
        return this.deleteSql;
    }

    private List<WhereArg> getWhereArgs() {
        return this.whereArgs;
    }


    /**
     * Values go to the WhereArgs by position. Passing more values than there are args throws
     * IndexOutOfBoundsException from List.get, and passing fewer leaves the remaining args
     * unchanged.
     */
    public void setWhereArgs(final Object... objArgs) {
        int cnt = 0;
        for (final Object objArg : objArgs) {
            final WhereArg arg = getWhereArgs().get(cnt++);
            arg.setValue(objArg);
        }
    }

    @Override
    public int execute(final Session session)
            throws SQLException {
        this.setSession(session);
        getSession().beginTransaction();

        int numrecs = 0;
        try {
            this.newPreparedStatement(getDeleteSql());
            // JDBC parameter indexes start at 1, and args are bound in list order, so that order
            // must match the placeholders in the WHERE text.
            int k = 1;

            for (final WhereArg arg : getWhereArgs())
                arg.applyValue(k++, this.getPreparedStatement());

            numrecs = this.getPreparedStatement().executeUpdate();
        }
        catch (final SQLException e) {
            logger.error("With SQL: " + getDeleteSql(), e);
            // No commit happens on this path, so ending the open transaction is left to the
            // caller.
            throw e;
        }

        getSession().commitTransaction();
        return numrecs;
    }
}
