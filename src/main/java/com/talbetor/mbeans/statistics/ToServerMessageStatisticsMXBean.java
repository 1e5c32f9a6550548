/*
 * Management interface for the server-bound counterparts of the same statistics: counts, transit
 * times, and per-name request and post data, as arrays and text.
 */
package com.talbetor.mbeans.statistics;

public interface ToServerMessageStatisticsMXBean {
    long getToServerRequestCount();

    long getToServerPostCount();

    long getToServerTransitMinMillis();

    long getToServerTransitMaxMillis();

    long getToServerTransitAvgMillis();

    RequestStatisticsData[] getToServerRequestStatistics();

    String[] getToServerRequestStatisticsAsText();

    PostStatisticsData[] getToServerPostStatistics();

    String[] getToServerPostStatisticsAsText();
}
