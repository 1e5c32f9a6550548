/*
 * Base class for JMX logging beans that keeps a bounded in-memory queue of log entries, filtered
 * by an adjustable threshold level. Each entry passed to the four-argument addLogEntry is written
 * to the given commons-logging Log if one is supplied. It is then queued and sent as a JMX
 * notification if its level is at or above the threshold. Reads return the queue's list reversed,
 * either as Data records with the level as a string or as plain text. Subclasses supply the bean
 * type and name and override addLogEntry to pass entries on elsewhere.
 */
package com.talbetor.mbeans.logging;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.talbetor.conf.TalbeTorNotifications;
import com.melrotia.util.LogEntry;
import com.melrotia.util.LogLevel;
import com.melrotia.util.MBeanSupport;
import com.melrotia.util.RollingQueue;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;
import java.util.Date;

import javax.management.MBeanNotificationInfo;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.OperationsException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class LoggingMBean
        extends MBeanSupport {

    private static final Log                            logger               = LogFactory.getLog(LoggingMBean.class);
    /**
     * Maps each entry to a Data record with the level reduced to its enum name, so the MXBean
     * exposes only a Date and Strings.
     */
    private static final ValueTransformer<LogEntry, Data> toDataTransformer    = ValueTransformer.newValueTransformer(new Function<LogEntry, Data>() {
        public Data apply(final LogEntry logEntry) {
            return new Data(logEntry.getDate(), logEntry.getLogLevel().name(), logEntry.getMsg());
        }
    });
    /**
     * Text form of an entry, used by getLogAsText.
     */
    private static final ValueTransformer<LogEntry, String> toStringTransformer = ValueTransformer.newValueTransformer(new Function<LogEntry, String>() {
        public String apply(final LogEntry logEntry) {
            return logEntry.toString();
        }
    });
    /**
     * Starts capped at 100 entries; setMaxLogSize changes the cap at runtime.
     */
    private final RollingQueue<LogEntry>                logEntryQueue        = new RollingQueue<>(100);
    /**
     * Threshold level, compared by enum ordinal in addLogEntry; starts at Info.
     */
    private LogLevel                                    logLevel             = LogLevel.Info;

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        // Advertises the notification types of the Logging group, the same set whose first type
        // sendNotification uses.
        return TalbeTorNotifications.getMBeanNotificationInfo(TalbeTorNotifications.Logging);
    }

    public String getLogLevel() {
        return this.logLevel.name();
    }

    public void setLogLevel(final String level)
            throws OperationsException {
        // The level name is parsed by LogLevel.valueForJmx, which declares OperationsException, so
        // the threshold is left unchanged when parsing fails.
        this.logLevel = LogLevel.valueForJmx(level);
    }

    private RollingQueue<LogEntry> getLogEntryQueue() {
        return this.logEntryQueue;
    }

    public int getLogSize() {
        return this.getLogEntryQueue()
                   .size();
    }

    public void clearLog() {
        this.getLogEntryQueue()
            .clear();
    }

    public int getMaxLogSize() {
        return this.getLogEntryQueue()
                   .getMaxSize();
    }

    public void setMaxLogSize(final int maxSize)
            throws OperationsException {
        // Zero and negative sizes are rejected before the queue is touched, so a call with 0
        // throws and the old cap stays.
        if(maxSize < 1)
            throw new OperationsException("Invalid max log size: " + maxSize);
        this.getLogEntryQueue()
            .setMaxSize(maxSize);
    }

    public Data[] getLog() {
        // The list is passed reversed before conversion, so element 0 of the result is the last
        // element of the queue's list.
        return toDataTransformer.transform(Lists.reverse(this.getLogEntryQueue()
                                                             .getList()), Data.class);
    }

    public String[] getLogAsText() {
        return toStringTransformer.transform(Lists.reverse(this.getLogEntryQueue()
                                                               .getList()), String.class);
    }

    public void addLogEntry(final String logLevel,
                            final String msg)
            throws OperationsException {
        // Entries added over JMX are tagged with the source "local", written to this class's
        // logger and marked for XMPP, so a user bean also sends them on.
        addLogEntry(logger, true, new LogEntry(LogLevel.valueForJmx(logLevel), "local", msg));
    }

    public void addLogEntry(final Log log,
                            final boolean writeToXmpp,
                            final LogEntry logEntry) {

        // A null Log skips the write; the group bean relies on this when it passes entries to its
        // users, so each entry is written once.
        if(log != null)
            logEntry.writeToLog(log);

        // The log write above happens whatever the threshold. For example, with the threshold at
        // Info, an entry whose level has a lower ordinal than Info is still written to the Log but
        // is neither queued nor notified.
        if(logEntry.getLogLevel().ordinal() >= this.logLevel.ordinal()) {
            this.getLogEntryQueue()
                .addToQueue(logEntry);
            this.sendNotification(logEntry);
        }
    }

    private void sendNotification(final LogEntry logEntry) {
        try {
            // Uses the first Logging notification type, this bean's object name, the next sequence
            // number from MBeanSupport and the entry text as the message.
            final Notification n = new Notification(TalbeTorNotifications.Logging.getNotificationTypes()[0],
                                                    this.getObjectName(),
                                                    this.getSequenceNumber(),
                                                    logEntry.getEntryText());
            // The level name goes in the user data so listeners can filter on it without parsing
            // the message.
            n.setUserData(logEntry.getLogLevel()
                                  .name());
            this.sendNotification(n);
        }
        catch(final MalformedObjectNameException e) {
            // If the object name cannot be built, the error is logged and no notification is sent,
            // but the entry has already been queued.
            logger.error(e);
        }
    }

    public static class Data {

        private final Date   date;
        private final String logLevel;
        private final String msg;

        @ConstructorProperties({"date", "logLevel", "msg"})
        public Data(final Date date,
                    final String logLevel,
                    final String msg) {
            this.date = date;
            this.logLevel = logLevel;
            this.msg = msg;
        }

        public Date getDate() {
            return this.date;
        }

        public String getLogLevel() {
            return this.logLevel;
        }

        public String getMsg() {
            return this.msg;
        }
    }
}
