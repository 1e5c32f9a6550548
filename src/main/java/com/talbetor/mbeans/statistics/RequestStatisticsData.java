/*
 * Immutable record of one request name's count and its min, max and average response processing
 * time in milliseconds. It is built by the MessageStatistics request transformer and exposed as
 * MXBean data.
 */
package com.talbetor.mbeans.statistics;

import java.beans.ConstructorProperties;

public class RequestStatisticsData {
    private final String requestName;
    private final long requestCount;
    /**
     * These timing fields are public as well as final, but the getters are still what the MXBean
     * mapping reads as properties.
     */
    public final long responseProcessMinMillis;
    public final long responseProcessMaxMillis;
    public final long responseProcessAvgMillis;

    /**
     * The names here must match the getter property names, in constructor parameter order, so an
     * MXBean client can rebuild the object from its open-data form.
     */
    @ConstructorProperties(
            {"requestName", "requestCount", "responseProcessMinMillis", "responseProcessMaxMillis",
                    "responseProcessAvgMillis"})
    public RequestStatisticsData(final String requestName,
                                 final long requestCount,
                                 final long responseProcessMinMillis,
                                 final long responseProcessMaxMillis,
                                 final long responseProcessAvgMillis) {
        this.requestName = requestName;
        this.requestCount = requestCount;
        this.responseProcessMinMillis = responseProcessMinMillis;
        this.responseProcessMaxMillis = responseProcessMaxMillis;
        this.responseProcessAvgMillis = responseProcessAvgMillis;
    }

    public String getRequestName() {
        return this.requestName;
    }

    public long getRequestCount() {
        return this.requestCount;
    }

    public long getResponseProcessAvgMillis() {
        return this.responseProcessAvgMillis;
    }

    public long getResponseProcessMaxMillis() {
        return this.responseProcessMaxMillis;
    }

    public long getResponseProcessMinMillis() {
        return this.responseProcessMinMillis;
    }

    /**
     * Fields come out as name,count,min,max,avg, which is not the order the getters are declared
     * in. This five-field layout is what the five-column text view expects.
     */
    public String toString() {
        return String.format("%s,%d,%d,%d,%d",
                             getRequestName(), getRequestCount(), getResponseProcessMinMillis(),
                             getResponseProcessMaxMillis(), getResponseProcessAvgMillis());
    }
}
