/*
 * Immutable, serializable log record holding a level, a source label and a message, stamped with
 * its creation time. It can render itself as text or forward its message to a commons-logging Log
 * at the matching level.
 */
package com.melrotia.util;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.logging.Log;

public class LogEntry
        implements Serializable {
    private static final long serialVersionUID = -1892188726472249856L;
    /**
     * Set when the entry is built, not when it is later written to a log.
     */
    private final Date date = new Date(System.currentTimeMillis());
    private final LogLevel logLevel;
    private final String msg;
    private final String source;

    public LogEntry(LogLevel logLevel,
                    String source,
                    String msg) {
        this.logLevel = logLevel;
        this.msg = msg;
        this.source = source;
    }

    public Date getDate() {
        return this.date;
    }

    public LogLevel getLogLevel() {
        return this.logLevel;
    }

    public String getSource() {
        return this.source;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getEntryText() {
        // Example: level Warn and message disk low give WARN : disk low.
        return String.format("%s : %s", getLogLevel().name().toUpperCase(), getMsg());
    }

    public String getXmppText() {
        return String.format("%s", getMsg());
    }

    public void writeToLog(Log logger) {
        // Only the message is passed on, not the source or date. A level matched by no case writes
        // nothing.
        switch (getLogLevel()) {
            case Trace:
                logger.trace(getMsg());
                break;
            case Debug:
                logger.debug(getMsg());
                break;
            case Info:
                logger.info(getMsg());
                break;
            case Warn:
                logger.warn(getMsg());
                break;
            case Error:
                logger.error(getMsg());
                break;
            case Fatal:
                logger.fatal(getMsg());
                break;
        }
    }

    @Override
    public String toString() {
        return getEntryText() + " at " + getDate();
    }
}
