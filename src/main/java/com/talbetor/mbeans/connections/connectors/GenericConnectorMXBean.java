/*
 * Common JMX view of a connector: identity and status strings, the connection log with clear and
 * append operations, and message statistics in both directions.
 */
package com.talbetor.mbeans.connections.connectors;

import com.talbetor.mbeans.statistics.ToClientMessageStatisticsMXBean;
import com.talbetor.mbeans.statistics.ToServerMessageStatisticsMXBean;

import javax.management.OperationsException;

public interface GenericConnectorMXBean
        extends ToClientMessageStatisticsMXBean, ToServerMessageStatisticsMXBean {
    String getClientId();

    String getGroupName();

    String getConfigName();

    /**
     * GenericConnectorMBean has no getMBeanServerName; each subclass supplies it.
     */
    String getMBeanServerName();

    String getHostName();

    String getRemoteAddress();

    String getStatus();

    String getStartTime();

    String getDescription();

    String[] getLogAsText();

    void clearLog();

    void addLogEntry(String logLevel, String msg)
            throws OperationsException;
}
