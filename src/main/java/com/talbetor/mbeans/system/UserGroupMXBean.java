/*
 * Exposes group details and all client-side statistics, plus only the two server-bound counts, not
 * the server transit times.
 */
package com.talbetor.mbeans.system;

import com.talbetor.mbeans.statistics.ToClientMessageStatisticsMXBean;

public interface UserGroupMXBean
        extends ToClientMessageStatisticsMXBean {
    String getGroupName();

    String getDomainName();

    int getUserCount();

    String[] getUsers();

    long getToServerRequestCount();

    long getToServerPostCount();
}
