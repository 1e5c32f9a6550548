/*
 * Declares the JMX interface for a logging bean: get and set the threshold level, bound and clear
 * the log, add entries, and read the log as records or text.
 */
package com.talbetor.mbeans.logging;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
public interface LoggingMXBean {

    String getLogLevel();

    void setLogLevel(String logLevel)
            throws OperationsException;

    void clearLog();

    int getMaxLogSize();

    int getLogSize();

    void setMaxLogSize(int maxSize)
            throws OperationsException;

    void addLogEntry(String logLevel,
                     String msg)
            throws OperationsException;

    LoggingMBean.Data[] getLog();

    String[] getLogAsText();

}
