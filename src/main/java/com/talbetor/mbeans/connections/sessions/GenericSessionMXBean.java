/*
 * MXBean contract for a session: identity, group, description, config, host, remote address,
 * status and start time strings, plus to-client counts on top of the inherited to-server
 * statistics.
 */
package com.talbetor.mbeans.connections.sessions;

import com.talbetor.mbeans.statistics.ToServerMessageStatisticsMXBean;

import javax.management.MXBean;

@MXBean
public interface GenericSessionMXBean
        extends ToServerMessageStatisticsMXBean {

    String getClientId();

    String getGroupName();

    String getDescription();

    String getConfigName();

    String getHostName();

    String getRemoteAddress();

    String getStatus();

    String getStartTime();

    long getToClientRequestCount();

    long getToClientPostCount();
}
