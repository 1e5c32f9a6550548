/*
 * The client's reply carrying timing statistics. Every field is package-private with getters only,
 * so it is filled from inside this package and the constructor sets none of them.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;
import com.melrotia.abob.common.PostStatistics;
import com.melrotia.abob.common.RequestStatistics;

import java.util.List;

/**
 * Statistics of the group the request's type chose. GetTimingInfoRequest writes the fields
 * directly; those of other groups keep their defaults.
 */
public final class GetTimingInfoResponse
        extends ResponseFromClient {
    private static final long serialVersionUID = 6027937459384721093L;

    /**
     * Transit times in milliseconds. They read as 0 until they are written, so a zero can also
     * mean that they were not filled.
     */
    long transitMinMillis;
    long transitMaxMillis;
    long transitAvgMillis;

    /**
     * Message counts by direction and by kind (request or post). Like the transit fields, they
     * read 0 unless written.
     */
    long toServerRequestCount;
    long toServerPostCount;
    long toClientRequestCount;
    long toClientPostCount;

    /**
     * Summary lists that stay null when not written, so callers of the two list getters must allow
     * for null as well as for an empty list.
     */
    List<RequestStatistics.Summary> requestSummaryList;
    List<PostStatistics.Summary> postSummaryList;

    public GetTimingInfoResponse(final GetTimingInfoRequest request) {
        super(request);
    }

    public long getTransitMinMillis() {
        return this.transitMinMillis;
    }

    public long getTransitMaxMillis() {
        return this.transitMaxMillis;
    }

    public long getTransitAvgMillis() {
        return this.transitAvgMillis;
    }

    public long getToServerRequestCount() {
        return this.toServerRequestCount;
    }

    public long getToServerPostCount() {
        return this.toServerPostCount;
    }

    public long getToClientRequestCount() {
        return this.toClientRequestCount;
    }

    public long getToClientPostCount() {
        return this.toClientPostCount;
    }

    public List<RequestStatistics.Summary> getRequestSummaryList() {
        return this.requestSummaryList;
    }

    public List<PostStatistics.Summary> getPostSummaryList() {
        return this.postSummaryList;
    }
}
