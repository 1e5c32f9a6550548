/*
 * Runs the fixed SQL and args given at creation and hands the raw ResultSet to a ResultSetListener
 * once per row. It uses the same statement lifecycle and timing as ObjectQuery, and it can run
 * again because sql and args are kept.
 */
package com.melrotia.dbms.query;

import com.google.common.collect.Lists;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Query extends QueryBase {

    private static final Log logger = LogFactory.getLog(Query.class);

    final String        sql;
    final List<WhereArg> args;

    public static Query newQuery(Session session, String sql, WhereArg... args) {
        return new Query(session, sql, args);
    }

    private Query(Session session, String sql, WhereArg... args) {
        super(session);
        this.sql = sql;
        // The varargs array is copied into a new list, so later changes to the caller's array
        // don't affect this query.
        this.args = Lists.newArrayList(args);
    }

    public Query execute(ResultSetListener cb) throws SQLException {

        ResultSet rs = null;

        this.markStartTime();
        this.resetRecordCount();

        try {

            this.setPreparedStatement(this.getSession().getPreparedStatement(this.sql, this.args));

            rs = this.getPreparedStatement().executeQuery();
            this.markFetchTime();

            cb.onQueryInit();

            while (rs.next()) {
                this.incrementRecordCount();
                // The listener gets the cursor already placed on the current row and must not call
                // next itself.
                cb.onEachRow(rs);
            }

            cb.onQueryCompletion();
        }
        catch (SQLException e) {
            logger.error("With SQL: " + this.sql, e);
            throw e;
        }
        finally {
            Session.close(this.getSession(), this.getPreparedStatement(), rs);
            this.setPreparedStatement(null);
        }

        this.markEndTime();

        return this;
    }
}
