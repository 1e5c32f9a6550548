/*
 * Collects log messages produced while a request runs on the server. An Immediate message is sent
 * to the client at once as a LoggerMessage through the request. A Deferred one is kept in a list
 * that travels with this object when it is serialized and is later replayed into a Log by
 * reportLogging.
 */
package com.melrotia.dbms.shard.msgs;

import com.google.common.collect.Lists;
import com.melrotia.util.LogEntry;
import com.melrotia.util.LogLevel;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.logging.Log;

public class ResultsLogger
        implements Serializable {
    private static final long serialVersionUID = 4580231250199235180L;

    public enum LoggingType {
        Immediate,
        Deferred
    }

    /**
     * Holds only deferred entries and is serialized, while the request is transient and null after
     * deserialization, so on the receiving side only reportLogging is usable.
     */
    final List<LogEntry> entryList = Lists.newArrayList();
    final transient Request request;

    public static ResultsLogger newResultsLogger(final Request request) {
        return new ResultsLogger(request);
    }

    private ResultsLogger(final Request request) {
        this.request = request;
    }

    private List<LogEntry> getMsgList() {
        return entryList;
    }

    public void reportLogging(final org.apache.commons.logging.Log logger) {
        for (final LogEntry logEntry : getMsgList()) {
            logEntry.writeToLog(logger);
        }
    }

    private Request getRequest() {
        return this.request;
    }

    private void sendLogEntry(final LoggingType loggingType, final LogEntry logEntry) {
        // Immediate needs the request and so works only on the object created on the server; a
        // null logging type matches neither branch and the entry is dropped.
        if (loggingType == LoggingType.Immediate) {
            getRequest().sendToClient(LoggerMessage.newLoggerMessage(logEntry, getRequest()));
        }
        if (loggingType == LoggingType.Deferred) {
            getMsgList().add(logEntry);
        }
    }


    /**
     * The four level methods differ only in the LogLevel they attach.
     */
    public void debug(final LoggingType loggingType, final String msg) {
        sendLogEntry(loggingType, new LogEntry(LogLevel.Debug, null, msg));
    }

    public void info(final LoggingType loggingType, final String msg) {
        sendLogEntry(loggingType, new LogEntry(LogLevel.Info, null, msg));
    }

    public void warn(final LoggingType loggingType, final String msg) {
        sendLogEntry(loggingType, new LogEntry(LogLevel.Warn, null, msg));
    }

    public void error(final LoggingType loggingType, final String msg) {
        sendLogEntry(loggingType, new LogEntry(LogLevel.Error, null, msg));
    }
}
