/*
 * Static helpers around DbmsUtils for persisting shell objects. Name checks run a count query on
 * the object's table, optionally limited to one user group or timer. Insert, delete and update
 * skip ShellObjects that are not persisted, write an outcome message to the object's own log when
 * it supports logging or to the class logger otherwise, and turn SQLException into
 * StatementException.
 */
package com.talbetor.dbms;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.talbetor.shellobjects.ShellObject;
import com.melrotia.dbms.args.UpdateArg;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.query.ClassSchema;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dbms.util.DbmsUtils;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.SupportsLogging;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.util.HasCreateMsg;
import com.melrotia.polydsl.util.HasName;
import com.melrotia.util.LogLevel;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TalbeTorDbmsUtils {
    private static final Log logger = LogFactory.getLog(TalbeTorDbmsUtils.class);

    /**
     * Builds "select count(*) from <table> where name = ?" plus " AND <clause>", with the name as
     * the first argument followed by the extra ones, so argument order must match the
     * placeholders; for a group check the SQL ends "where name = ? AND usergroup_ref = ?" with
     * [name, groupId]. Any matching row, including the object's own stored row, makes it throw.
     */
    private static void checkForUniqueName(final SessionPoolProvider poolProvider, final HasName obj,
                                           final String whereClause, final WhereArg... whereArgs)
            throws StatementException {
        try {
            final ClassSchema schema = ClassSchema.getClassSchema(obj);
            final PrintString ps = new PrintString("select count(*) from " + schema.getTableName() + " where name = ?");
            if (!Strings.isNullOrEmpty(whereClause))
                ps.print(" AND " + whereClause);
            final List<WhereArg> argList = Lists.newArrayList(new WhereArg(obj.getName()));
            // Guards against a null array; the two-argument overload passes an empty one through
            // varargs.
            if (whereArgs != null)
                argList.addAll(Arrays.asList(whereArgs));
            final int cnt = getInteger(poolProvider, ps.toString(), argList.toArray(new WhereArg[argList.size()]));
            if (cnt > 0)
                throw new StatementException(
                        obj.getClass().getSimpleName() + " " + Utils.quote(obj.getName()) + " already exists.");
        } catch (final SQLException e) {
            throw new StatementException(e);
        }
    }

    public static void checkForUniqueName(final SessionPoolProvider poolProvider, final HasName obj)
            throws StatementException {
        // With no extra clause, the name must be unique across the whole table.
        checkForUniqueName(poolProvider, obj, null);
    }

    public static void checkForUniqueNameForGroup(final SessionPoolProvider poolProvider, final HasNameForGroup obj)
            throws StatementException {
        checkForUniqueName(poolProvider, obj, "usergroup_ref = ?", new WhereArg(obj.getUserGroupId()));
    }

    public static void checkForUniqueNamePerTimer(final SessionPoolProvider poolProvider, final HasNameForTimer obj)
            throws StatementException {
        checkForUniqueName(poolProvider, obj, "timer_ref = ?", new WhereArg(obj.getTimerRef()));
    }

    /**
     * Objects that keep their own log receive the message at Info level; all others go to the
     * class logger.
     */
    private static void logMessage(final DsjiSessionContext sessionContext, final Object obj, final String msg) {
        if (obj instanceof SupportsLogging) {
            ((SupportsLogging) obj).addLogEntry(logger, LogLevel.Info, true, msg);
        } else {
            logger.info(msg);
        }
    }

    public static void insert(final SessionPoolProvider poolProvider, final DsjiSessionContext sessionContext,
                              final Object obj) throws StatementException {

        // Do not add an object if it is not persisted

        if (obj instanceof ShellObject)
            if (!((ShellObject) obj).isPersisted())
                return;

        // Objects that are not ShellObjects are always inserted; a ShellObject that is not
        // persisted returns before any SQL runs or any message is logged.
        try {
            DbmsUtils.insert(poolProvider, obj);
            // HasCreateMsg objects supply their own text; otherwise the message is the simple
            // class name and the quoted name, followed by " created.".
            final String msg = (obj instanceof HasCreateMsg ? ((HasCreateMsg) obj).getCreateMsg(obj)
                    : String.format("%s %s", obj.getClass().getSimpleName(), getVarName(obj)))
                    + " created.";
            logMessage(sessionContext, obj, msg);
        } catch (final SQLException e) {
            throw new StatementException(e.getMessage(), e);
        }
    }

    public static int delete(final SessionPoolProvider poolProvider, final DsjiSessionContext sessionContext,
                             final Object obj) throws StatementException {

        // Do not delete an object if it is not persisted

        if (obj instanceof ShellObject)
            if (!((ShellObject) obj).isPersisted())
                return 0;

        try {
            final int numrecs = DbmsUtils.delete(poolProvider, obj);
            final String name = obj.getClass().getSimpleName();

            // Exactly one row is expected; any other count is logged as an error to the class
            // logger rather than the object's log, and the count is still returned.
            if (numrecs != 1) {
                logger.error(String.format("%d %s records deleted.", numrecs, name));
            } else {
                logMessage(sessionContext, obj, String.format("%s %s deleted.", name, getVarName(obj)));
            }
            return numrecs;
        } catch (final SQLException e) {
            throw new StatementException(e.getMessage(), e);
        }
    }

    public static int delete(final SessionPoolProvider poolProvider, final DsjiSessionContext sessionContext,
                             final Object obj,
                             final String where, final WhereArg... args)
            throws StatementException {

        // Do not delete an object if it is not persisted

        if (obj instanceof ShellObject)
            if (!((ShellObject) obj).isPersisted())
                return 0;

        try {
            final int numrecs = DbmsUtils.delete(poolProvider, obj, where, args);
            // Any row count is accepted here; one row names the object, otherwise the count is
            // reported, for example "3 X deleted." for a class named X.
            final String msg = (numrecs == 1)
                    ? String.format("%s %s deleted.", obj.getClass().getSimpleName(), getVarName(obj))
                    : String.format("%d %s deleted.", numrecs, obj.getClass().getSimpleName());
            logMessage(sessionContext, obj, msg);
            return numrecs;
        } catch (final SQLException e) {
            throw new StatementException(e.getMessage(), e);
        }
    }

    public static int update(final SessionPoolProvider poolProvider, final DsjiSessionContext sessionContext,
                             final String desc,
                             final Object obj, final UpdateArg... updateArgs) throws StatementException {

        // Do not update an object if it is not persisted

        if (obj instanceof ShellObject)
            if (!((ShellObject) obj).isPersisted())
                return 0;

        try {
            final int numrecs = DbmsUtils.update(poolProvider, obj, updateArgs);
            // The caller's desc is the message text; a count other than one is logged as an error,
            // and the count is returned either way.
            if (numrecs == 1)
                logMessage(sessionContext, obj, String.format("%s updated.", desc));
            else
                logger.error(String.format("%d %s records updated.", numrecs, obj.getClass().getSimpleName()));
            return numrecs;
        } catch (final SQLException e) {
            throw new StatementException(e.getMessage(), e);
        }
    }

    private static String getVarName(final Object obj) {
        // Objects without a name give an empty string, so the message has no name in it.
        return obj != null && obj instanceof HasName ? Utils.quote(((HasName) obj).getName()) : "";
    }

    public static int getInteger(final SessionPoolProvider poolProvider, final String sql,
                                 final WhereArg... args)
            throws StatementException {
        try {
            // Runs a single-integer query, keeping the SQL error message in the
            // StatementException.
            return DbmsUtils.getInteger(poolProvider, sql, args);
        } catch (final SQLException e) {
            throw new StatementException(e.getMessage(), e);
        }
    }
}
