/*
 * Management interface for the client-bound message counts, transit times and per-name statistics;
 * its getter names match the public getters of MessageStatistics.
 */
package com.talbetor.mbeans.statistics;

public interface ToClientMessageStatisticsMXBean {
    long getToClientRequestCount();

    long getToClientPostCount();

    long getToClientTransitMinMillis();

    long getToClientTransitMaxMillis();

    long getToClientTransitAvgMillis();

    RequestStatisticsData[] getToClientRequestStatistics();

    String[] getToClientRequestStatisticsAsText();

    PostStatisticsData[] getToClientPostStatistics();

    String[] getToClientPostStatisticsAsText();
}
