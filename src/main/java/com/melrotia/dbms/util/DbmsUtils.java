/*
 * Static helpers that insert, update or delete one annotated object, or read a single integer.
 * Each call takes a session from the pool provider and closes it in a finally block. The object's
 * ClassSchema supplies the table name, the primary key and the column arguments. Delete and update
 * without their own where clause match the row by "<primary key> = ?", bound to the object's key
 * value.
 */
package com.melrotia.dbms.util;

import com.melrotia.dbms.args.InsertArg;
import com.melrotia.dbms.args.InsertStmtArg;
import com.melrotia.dbms.args.UpdateArg;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.query.ClassSchema;
import com.melrotia.dbms.query.IntegerList;
import com.melrotia.dbms.query.Query;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dbms.stmts.DeleteStmt;
import com.melrotia.dbms.stmts.InsertStmt;
import com.melrotia.dbms.stmts.Stmt;
import com.melrotia.dbms.stmts.UpdateStmt;
import com.melrotia.util.Utils;

import java.sql.SQLException;
import java.util.List;

/**
 * Writes annotated objects to the table their ClassSchema names, each call in its own update
 * session; a failed statement is rolled back when the session closes. Rows are found by the
 * object's primary key.
 */
public final class DbmsUtils {

    /**
     * Never instantiated; only the static methods are used.
     */
    private DbmsUtils() {
    }

    /**
     * A generated primary key is drawn from its sequence first, written into the object and
     * inserted with the other columns.
     */
    public static void insert(final SessionPoolProvider poolProvider, final Object obj)
            throws SQLException {
        final ClassSchema schema = ClassSchema.getClassSchema(obj);
        Session session = null;
        try {
            session = poolProvider.getUpdateSession();
            final List<InsertArg> args = schema.getInsertArgs(obj);
            // A key that is not insertable is drawn from the schema's sequence rather than taken
            // from the object.
            if (schema.hasPrimaryKey() && !schema.getPrimaryKey().isInsertable()) {
                final IntegerList ids = new IntegerList();
                // One sequence value is read into an IntegerList, and the first value is used.
                Query.newQuery(session, "VALUES NEXT VALUE FOR " + schema.getSequenceName()).execute(ids);
                // The drawn key is written back into the object, so after insert the caller sees
                // the new id.
                schema.getPrimaryKey().setValue(obj, ids.getValues().get(0).intValue());
                // Puts the key argument first, ahead of the schema's other insert arguments.
                args.add(0, schema.getPrimaryKey().getInsertArg(obj));
            }
            InsertStmt.create(schema.getTableName(), args.toArray(new InsertStmtArg[args.size()])).execute(session);
        }
        catch (final IllegalAccessException e) {
            // A reflective access failure from reading or writing fields is reported as a
            // SQLException.
            throw new SQLException(e);
        }
        finally {
            // Runs whether the insert succeeded or failed.
            Session.close(session);
        }
    }

    public static int delete(final SessionPoolProvider poolProvider, final Object obj)
            throws SQLException {
        final ClassSchema schema = ClassSchema.getClassSchema(obj);
        // Builds the where clause from the schema's key name; for example, a key named id gives
        // "id = ?", bound to the object's key value.
        return delete(poolProvider, obj, schema.getPrimaryKeyName() + " = ?", schema.getPrimaryKey().getWhereArg(obj));
    }

    public static int delete(final SessionPoolProvider poolProvider, final Object obj,
                             final String where, final WhereArg... args)
            throws SQLException {
        final ClassSchema schema = ClassSchema.getClassSchema(obj);
        // The object supplies only the table name; the rows affected are chosen by where and args
        // alone.
        return execute(poolProvider, DeleteStmt.create(schema.getTableName(), where, args));
    }

    /**
     * Each arg names a column of the object's class (in any case) and carries its new value.
     */
    public static int update(final SessionPoolProvider poolProvider, final Object obj, final UpdateArg... updateArgs)
            throws SQLException {
        final ClassSchema schema = ClassSchema.getClassSchema(obj);
        // Every column name is checked before any session is opened, so one bad name fails the
        // call without touching the database.
        for (final UpdateArg arg : updateArgs)
            if (schema.findFieldAttrib(arg.getAttribName(), obj) == null)
                throw new SQLException("Class " + Utils.quote(schema.getName()) + " has no column "
                                       + Utils.quote(arg.getAttribName()));

        // Returns the count the UpdateStmt reports for the row matched by the object's primary
        // key.
        return execute(poolProvider, UpdateStmt.create(schema.getTableName(), updateArgs,
                                                       schema.getPrimaryKeyName() + " = ?",
                                                       schema.getPrimaryKey().getWhereArg(obj)));
    }

    /**
     * The first column of the first row, such as a count(*).
     */
    public static int getInteger(final SessionPoolProvider poolProvider, final String sql, final WhereArg... args)
            throws SQLException {
        Session session = null;
        try {
            // A read-only session is used, unlike the insert, delete and update helpers.
            session = poolProvider.getReadOnlySession();
            final IntegerList vals = new IntegerList();
            Query.newQuery(session, sql, args).execute(vals);
            // A query that returns no rows is an error rather than a default value.
            if (vals.getValues().isEmpty())
                throw new SQLException("No value returned by: " + sql);
            return vals.getValues().get(0);
        }
        finally {
            Session.close(session);
        }
    }

    private static int execute(final SessionPoolProvider poolProvider, final Stmt stmt)
            throws SQLException {
        Session session = null;
        try {
            // Shared by delete and update: the statement runs in its own update session, which is
            // closed afterwards.
            session = poolProvider.getUpdateSession();
            return stmt.execute(session);
        }
        finally {
            Session.close(session);
        }
    }
}
