/*
 * Holds the state shared by query classes: the session, the running statement, a row count and
 * three timestamps. Subclasses reset the count and mark the start, mark the fetch time after
 * executeQuery, count each row, and mark the end on success. Access to the statement is
 * synchronized so that cancel from another thread sees the current one.
 */
package com.melrotia.dbms.query;

import com.melrotia.dbms.session.Session;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class QueryBase {

    private final Session           session;
    private PreparedStatement preparedStatement = null;
    private int               recordCount       = 0;
    private long              startTime         = 0L;
    private long              fetchTime         = 0L;
    private long              endTime           = 0L;

    protected QueryBase(Session session) {
        this.session = session;
    }

    protected Session getSession() {
        return this.session;
    }

    public synchronized PreparedStatement getPreparedStatement() {
        return this.preparedStatement;
    }

    protected synchronized void setPreparedStatement(PreparedStatement preparedStatement) {
        this.preparedStatement = preparedStatement;
    }

    public synchronized void cancel() throws SQLException {
        // Valid only while an execute is running; before or after, the statement is null and this
        // throws NullPointerException.
        this.getPreparedStatement().cancel();
    }

    public int getRecordCount() {
        return this.recordCount;
    }

    /**
     * With start 1000, fetch 1250 and end 1400, query time is 250 ms, fetch time is 150 ms and
     * total time is 400 ms.
     */
    public long getQueryTime() {
        return this.fetchTime - this.startTime;
    }

    public long getFetchTime() {
        return this.endTime - this.fetchTime;
    }

    public long getTotalTime() {
        return this.endTime - this.startTime;
    }

    public String getTimingDescription() {
        final StringBuilder sbuf = new StringBuilder();
        sbuf.append("Query/Fetch/Total times: ")
            .append(this.getQueryTime()).append("/")
            .append(this.getFetchTime()).append("/")
            .append(this.getTotalTime()).append(" ms for ")
            .append(this.getRecordCount()).append(" records");

        return sbuf.toString();
    }

    protected void resetRecordCount() {
        this.recordCount = 0;
    }

    protected void incrementRecordCount() {
        this.recordCount++;
    }

    protected void markStartTime() {
        this.startTime = System.currentTimeMillis();
    }

    protected void markFetchTime() {
        this.fetchTime = System.currentTimeMillis();
    }

    protected void markEndTime() {
        this.endTime = System.currentTimeMillis();
    }
}
