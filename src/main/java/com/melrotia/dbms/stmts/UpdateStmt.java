/*
 * Builds an UPDATE statement for one table when the object is created. Each non-constant
 * UpdateStmtArg becomes "name = ?". Each constant one has its attribute name written verbatim into
 * the SET list. An optional WHERE clause is appended. Callers set values with setUpdateArgs and
 * setWhereArgs. execute binds the non-constant SET args first and then the WHERE args, using one
 * running parameter index, runs the update and commits. It returns the number of rows changed. On
 * SQLException it logs the SQL and rethrows without committing.
 */
package com.melrotia.dbms.stmts;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.melrotia.dbms.args.SqlArg;
import com.melrotia.dbms.args.UpdateStmtArg;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class UpdateStmt
        extends Stmt {
    private static final Log logger = LogFactory.getLog(UpdateStmt.class);

    private final String updateSql;
    private final List<UpdateStmtArg> updateStmtArgs;
    private final List<WhereArg> whereArgs;

    private UpdateStmt(final String tableName,
                       final UpdateStmtArg[] updateStmtArgs,
                       final String whereSql,
                       final WhereArg... whereArgs) {
        this.updateSql = generateUpdateSql(tableName, updateStmtArgs, whereSql);
        this.updateStmtArgs = Arrays.asList(updateStmtArgs);
        this.whereArgs = Arrays.asList(whereArgs);
    }

    public static UpdateStmt create(final String tableName,
                                    final UpdateStmtArg[] undateStmtArgs,
                                    final String whereSql,
                                    final WhereArg... whereArgs) {
        // undateStmtArgs is the SET argument array and is passed through unchanged.
        return new UpdateStmt(tableName, undateStmtArgs, whereSql, whereArgs);
    }

    // Getters
    private List<UpdateStmtArg> getUpdateStmtArgs() {
        return this.updateStmtArgs;
    }

    private List<WhereArg> getWhereArgs() {
        return this.whereArgs;
    }

    private String getUpdateSql() {
        return this.updateSql;
    }

    /**
     * Positions count every update arg, constant ones included, so callers must supply a slot for
     * each constant arg even though constants are never bound.
     */
    public void setUpdateArgs(final Object... objArgs) {
        int cnt = 0;
        for (final Object objArg : objArgs) {
            final UpdateStmtArg arg = getUpdateStmtArgs().get(cnt++);
            arg.setValue(objArg);
        }
    }

    /**
     * WHERE values are assigned positionally. More values than WhereArgs throws
     * IndexOutOfBoundsException.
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
        session.beginTransaction();

        int numrecs = 0;

        try {
            this.newPreparedStatement(getUpdateSql());
            // k is shared by both loops, so WHERE placeholders continue after the SET
            // placeholders. For example, with SET args a, b (constant) and c, plus one WhereArg, a
            // binds to 1, c to 2 and the WhereArg to 3.
            int k = 1;

            // Constant args are written into the SQL and take no placeholder
            for (final UpdateStmtArg arg : getUpdateStmtArgs())
                if (arg.isConstant() == false)
                    arg.applyValue(k++, this.getPreparedStatement());

            for (final WhereArg arg : getWhereArgs())
                arg.applyValue(k++, this.getPreparedStatement());

            numrecs = this.getPreparedStatement()
                          .executeUpdate();
        }
        catch (final SQLException e) {
            logger.error("With SQL: " + getUpdateSql(), e);
            throw e;
        }

        session.commitTransaction();
        return numrecs;
    }

    /**
     * Example: args a and b, neither constant, with whereSql "id = ?" give "UPDATE t SET a = ?, b
     * = ? WHERE id = ?". A constant arg's attribute name is inserted as-is, so it must carry the
     * whole assignment text.
     */
    public static String generateUpdateSql(final String tableName,
                                           final SqlArg[] updateArgs,
                                           final String whereSql) {
        final StringBuilder sbuf = new StringBuilder("UPDATE " + tableName + " SET ");
        final List<String> strList = Lists.newArrayList();

        for (final SqlArg arg : updateArgs) {
            if (arg.isConstant())
                strList.add(arg.getAttribName());
            else
                strList.add(arg.getAttribName() + " = ?");
        }

        Joiner.on(", ")
              .appendTo(sbuf, strList);

        // A null or empty whereSql leaves out the WHERE clause, and the statement then matches
        // every row.
        if (!Strings.isNullOrEmpty(whereSql))
            sbuf.append(" WHERE ")
                .append(whereSql);

        return sbuf.toString();
    }
}
