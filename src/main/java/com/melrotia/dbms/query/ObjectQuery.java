/*
 * Runs a SQL select through the session and turns each row into a resultClass instance. It maps
 * rows either by annotations, through QueryMetaData and ClassSchema.fetchRecord, or by calling a
 * public constructor that takes a ResultSet. Rows are pushed one at a time to an ObjectListener,
 * and the list-returning execute wraps that with a listener that collects them. Every run resets
 * the record count and marks the timings in QueryBase. The prepared statement is held only during
 * the run, so cancel works only then.
 */
package com.melrotia.dbms.query;

import com.google.common.collect.Lists;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;

import java.lang.reflect.Constructor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ObjectQuery<T> extends QueryBase {

    private static final Log logger = LogFactory.getLog(ObjectQuery.class);

    /**
     * QueryMetaData reads this flag when annotation mapping is used. When false, a selected column
     * with no mapped field fails the query; when true, that column is skipped. Set it before
     * calling execute.
     */
    private       boolean  ignoreMissingSelectFields = false;
    private final Class<T> resultClass;
    private final boolean  useAnnotations;

    public static <T> ObjectQuery<T> newObjectQuery(Session session, Class<T> resultClass, boolean useAnnotations) {
        return new ObjectQuery<T>(session, resultClass, useAnnotations);
    }

    private ObjectQuery(Session session, Class<T> resultClass, boolean useAnnotations) {
        super(session);
        this.resultClass = resultClass;
        this.useAnnotations = useAnnotations;
    }

    Class<T> getResultClass() {
        return resultClass;
    }

    private boolean useAnnotations() {
        return this.useAnnotations;
    }

    public void setIgnoreMissingSelectFields(final boolean val) {
        this.ignoreMissingSelectFields = val;
    }

    public boolean getIgnoreMissingSelectFields() {
        return this.ignoreMissingSelectFields;
    }

    public List<T> execute(String sql, final List<WhereArg> args) throws SQLException {
        return this.execute(sql, args.toArray(new WhereArg[args.size()]));
    }

    public List<T> execute(final String sql, final WhereArg... args) throws SQLException {

        // The rows are collected in result-set order and returned only after the whole query
        // succeeds.
        final List<T> recordList = Lists.newArrayList();

        this.execute(new ObjectListenerAdapter<T>() {

            private static final long serialVersionUID = -2391768988808218868L;

            public void onEachRow(final T val) throws SQLException {
                recordList.add(val);
            }

        }, sql, args);

        return recordList;
    }

    public ObjectQuery execute(ObjectListener<T> cb, final String sql, final List<WhereArg> args) throws SQLException {
        return this.execute(cb, sql, args.toArray(new WhereArg[args.size()]));
    }

    public ObjectQuery execute(ObjectListener<T> cb, final String sql, final WhereArg... args) throws SQLException {

        ResultSet rs = null;
        this.resetRecordCount();
        this.markStartTime();

        try {

            // The statement is stored before it executes, so cancel() can reach it during
            // executeQuery and while rows are read.
            this.setPreparedStatement(this.getSession().getPreparedStatement(sql, args));

            rs = this.getPreparedStatement().executeQuery();

            this.markFetchTime();

            cb.onQueryInit();

            if (this.useAnnotations()) {
                // Column-to-field mapping is built once per run from the statement's metadata. An
                // unmapped column therefore fails after onQueryInit but before any onEachRow.
                QueryMetaData queryMetaData = QueryMetaData.newQueryMetaData(this, this.getPreparedStatement());
                final ClassSchema classSchema = this.getClassSchema(queryMetaData);

                while (rs.next()) {
                    this.incrementRecordCount();
                    T newobj = classSchema.fetchRecord(queryMetaData, rs);
                    cb.onEachRow(newobj);
                }
            }
            else {
                // Each row passes the live ResultSet to the constructor, which should read only
                // the current row and not advance the cursor.
                final Constructor constructor = this.getConstructor();

                while (rs.next()) {
                    this.incrementRecordCount();
                    T newobj = (T) constructor.newInstance(rs);
                    cb.onEachRow(newobj);
                }
            }

            cb.onQueryCompletion();
        }
        catch (Exception e) {
            logger.error("With SQL: " + sql, e);

            // SQLExceptions are rethrown unchanged. Anything else, such as a reflection failure
            // from the constructor, becomes an SQLException that carries only the message, after
            // the error is logged with the SQL.
            if (e instanceof SQLException) {
                throw (SQLException) e;
            }
            else {
                throw new SQLException(e.getMessage());
            }
        }
        finally {
            // The statement and result set are closed and cleared whether the run succeeds or not.
            // markEndTime is reached only on success, so a failed run leaves endTime from the
            // previous run.
            Session.close(this.getSession(), this.getPreparedStatement(), rs);
            this.setPreparedStatement(null);
        }

        this.markEndTime();

        // Returning this lets the caller read getRecordCount or getTimingDescription.
        return this;
    }

    private ClassSchema getClassSchema(final QueryMetaData queryMetaData) throws SQLException {
        final ClassSchema classSchema = queryMetaData.getClassSchema();
        if (classSchema == null) {
            throw new SQLException("Missing ClassSchema for " + this.getResultClass().getName());
        }
        return classSchema;
    }

    /**
     * getConstructor throws NoSuchMethodException when no public ResultSet constructor exists, and
     * execute turns that into an SQLException.
     */
    private Constructor getConstructor() throws SQLException, NoSuchMethodException {
        final Class<?> clazz = (Class<?>) this.getResultClass();
        if (clazz == null) {
            throw new SQLException("Missing class info for query");
        }
        final Constructor constructor = clazz.getConstructor(new Class<?>[] { ResultSet.class });
        if (constructor == null) {
            throw new SQLException("Missing constructor with ResultSet arg for " + clazz.getName());
        }
        return constructor;
    }

}
