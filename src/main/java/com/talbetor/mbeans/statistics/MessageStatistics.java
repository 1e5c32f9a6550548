/*
 * Publishes message statistics as MBean attributes, reading them from a MessageScoreBoard supplied
 * by a subclass through ScoreBoardSource. Message counts and per-name summaries are read from the
 * scoreboard on every call. Transit min/max/avg values are cached in fields and refreshed at most
 * once per CHECK_THRESHOLD milliseconds. Client-side transit values come from the scoreboard's
 * RequestStatistics. Server-side values come from a GetTimingInfoRequest submitted through the
 * ServerBridgeConnection singleton, and subclasses decide whether that happens by implementing
 * getToServerTransitInfo(). Summaries are turned into RequestStatisticsData or PostStatisticsData
 * by static transformers and can also be rendered as sorted comma-separated text rows.
 */
package com.talbetor.mbeans.statistics;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.talbetor.bridge.MessageScoreBoard;
import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.bridge.msgs.server.GetTimingInfoRequest;
import com.talbetor.bridge.msgs.server.GetTimingInfoResponse;
import com.talbetor.shellobjects.GenericConnectorContext;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.common.PostStatistics;
import com.melrotia.abob.common.RequestStatistics;
import com.melrotia.util.FixedWidthColumns;
import com.melrotia.util.MBeanSupport;
import com.melrotia.util.ValueTransformer;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class MessageStatistics
        extends MBeanSupport {
    private static final Log logger = LogFactory.getLog(MessageStatistics.class);
    protected static final long CHECK_THRESHOLD = 1000; // Do not check statistics more than once every second
    /**
     * Copies each request summary into a RequestStatisticsData in the constructor's order: name,
     * count, min, max, avg. Being static, one transformer serves every instance; subclasses can
     * supply another by overriding getRequestTransformer().
     */
    private static final ValueTransformer<RequestStatistics.Summary, RequestStatisticsData> requestTransformer =
            ValueTransformer.newValueTransformer(new Function<RequestStatistics.Summary, RequestStatisticsData>() {
                @Override
                public RequestStatisticsData apply(final RequestStatistics.Summary summary) {
                    return new RequestStatisticsData(summary.requestName,
                                                     summary.requestCount,
                                                     summary.responseProcessMinMillis,
                                                     summary.responseProcessMaxMillis,
                                                     summary.responseProcessAvgMillis);
                }
            });
    /**
     * Keeps only the name and count of each post summary, because PostStatisticsData carries no
     * timing values.
     */
    private static final ValueTransformer<PostStatistics.Summary, PostStatisticsData> postTransformer =
            ValueTransformer.newValueTransformer(new Function<PostStatistics.Summary, PostStatisticsData>() {
                @Override
                public PostStatisticsData apply(final PostStatistics.Summary summary) {
                    return new PostStatisticsData(summary.requestName, summary.requestCount);
                }
            });

    /**
     * Each of these holds the time of the last refresh in epoch milliseconds and is also the lock
     * for that refresh. Starting at 0 means the first call always refreshes, since the current
     * time minus 0 is far past the threshold.
     */
    protected final AtomicLong lastToClientCheck = new AtomicLong(0);
    protected final AtomicLong lastToServerCheck = new AtomicLong(0);
    protected final AtomicLong lastCountCheck = new AtomicLong(0);

    /**
     * These stay -1 until a refresh succeeds. If server fetches keep failing, the to-server
     * getters keep returning -1.
     */
    protected long toServerTransitMinMillis = -1;
    protected long toServerTransitMaxMillis = -1;
    protected long toServerTransitAvgMillis = -1;

    protected long toClientTransitMinMillis = -1;
    protected long toClientTransitMaxMillis = -1;
    protected long toClientTransitAvgMillis = -1;

    protected abstract ScoreBoardSource getSource();

    /**
     * Each to-server transit getter calls this before reading the cached fields. An implementation
     * may call the two-argument overload, or do nothing and leave the values at -1.
     */
    protected abstract void getToServerTransitInfo();

    protected MessageScoreBoard getMessageScoreBoard() {
        return getSource().getMessageScoreBoard();
    }

    protected ValueTransformer<RequestStatistics.Summary, RequestStatisticsData> getRequestTransformer() {
        return requestTransformer;
    }

    protected ValueTransformer<PostStatistics.Summary, PostStatisticsData> getPostTransformer() {
        return postTransformer;
    }

    protected void getToClientTransitInfo() {
        getToClientTransitInfo(getMessageScoreBoard().getRequestStatistics());
    }

    /**
     * Example of the throttling: a call at 5000 ms refreshes and records 5000. A call at 5600
     * returns at once because 600 < 1000, and a call at 6000 refreshes again. The check and the
     * set share one synchronized block, so two concurrent callers cannot both refresh in the same
     * window.
     */
    protected void getToClientTransitInfo(RequestStatistics requestStatistics) {
        synchronized (lastToClientCheck) {
            final long now = System.currentTimeMillis();
            if (now - lastToClientCheck.get() < CHECK_THRESHOLD)
                return;

            // The timestamp is recorded before the values are read, so if reading them throws, the
            // next attempt still waits a full interval.
            lastToClientCheck.set(now);
            final RequestStatistics.TransitValues vals = requestStatistics.getTransitValues();
            toClientTransitMinMillis = vals.transitMinMillis;
            toClientTransitMaxMillis = vals.transitMaxMillis;
            toClientTransitAvgMillis = vals.transitAvgMillis;
        }
    }

    /**
     * Throttled the same way, but the values come from a remote round trip made while holding the
     * lock, so concurrent callers wait for it. On ObjectBridgeException the error is only logged,
     * the old values stay, and no retry happens until the threshold has passed.
     */
    protected void getToServerTransitInfo(final GenericConnectorContext connectorContext,
                                          final GetTimingInfoRequest.Type type) {
        try {
            synchronized (lastToServerCheck) {
                final long now = System.currentTimeMillis();
                if (now - lastToServerCheck.get() < CHECK_THRESHOLD)
                    return;

                lastToServerCheck.set(now);

                final ServerBridgeConnection serverConnection = ServerBridgeConnection.getSingleton();
                final RequestFromServer request = new GetTimingInfoRequest(type);
                // Expects the server to answer a GetTimingInfoRequest with a
                // GetTimingInfoResponse; any other reply type fails the cast with a
                // ClassCastException that is not caught here.
                final GetTimingInfoResponse response =
                        (GetTimingInfoResponse) serverConnection.submit(connectorContext, request);
                toServerTransitMinMillis = response.getTransitMinMillis();
                toServerTransitMaxMillis = response.getTransitMaxMillis();
                toServerTransitAvgMillis = response.getTransitAvgMillis();
            }
        }
        catch (ObjectBridgeException e) {
            logger.error(e);
        }
    }

    /**
     * Not throttled, so every call is a server round trip. If the bridge fails, the error is
     * logged and an empty list is returned, so the transform still yields an empty array.
     */
    protected List<RequestStatistics.Summary> getToServerRequestProcessingInfo(
            final GenericConnectorContext connectorContext,
            final GetTimingInfoRequest.Type type) {
        try {
            final ServerBridgeConnection serverConnection = ServerBridgeConnection.getSingleton();
            final RequestFromServer request = new GetTimingInfoRequest(type);
            final GetTimingInfoResponse response =
                    (GetTimingInfoResponse) serverConnection.submit(connectorContext, request);
            return response.getRequestSummaryList();
        }
        catch (ObjectBridgeException e) {
            logger.error(e);
            return Lists.newArrayList();
        }
    }

    /**
     * Same round trip and empty-list fallback as the request variant, but returns the post
     * summaries from the response.
     */
    protected List<PostStatistics.Summary> getToServerPostProcessingInfo(
            final GenericConnectorContext connectorContext,
            final GetTimingInfoRequest.Type type) {
        try {
            final ServerBridgeConnection serverConnection = ServerBridgeConnection.getSingleton();
            final RequestFromServer request = new GetTimingInfoRequest(type);
            final GetTimingInfoResponse response =
                    (GetTimingInfoResponse) serverConnection.submit(connectorContext, request);
            return response.getPostSummaryList();
        }
        catch (ObjectBridgeException e) {
            logger.error(e);
            return Lists.newArrayList();
        }
    }

    /**
     * Within one threshold window the three to-server getters share a single fetch, so their
     * values come from the same snapshot.
     */
    public long getToServerTransitAvgMillis() {
        getToServerTransitInfo();
        return toServerTransitAvgMillis;
    }

    public long getToServerTransitMinMillis() {
        getToServerTransitInfo();
        return toServerTransitMinMillis;
    }

    public long getToServerTransitMaxMillis() {
        getToServerTransitInfo();
        return toServerTransitMaxMillis;
    }

    public long getToClientTransitAvgMillis() {
        getToClientTransitInfo();
        return toClientTransitAvgMillis;
    }

    public long getToClientTransitMinMillis() {
        getToClientTransitInfo();
        return toClientTransitMinMillis;
    }

    public long getToClientTransitMaxMillis() {
        getToClientTransitInfo();
        return toClientTransitMaxMillis;
    }

    /**
     * Counters are read directly on each call with no throttling, unlike the transit values.
     */
    public long getToServerRequestCount() {
        return getMessageScoreBoard().getToServerRequestCounter().get();
    }

    public long getToServerPostCount() {
        return getMessageScoreBoard().getToServerPostCounter().get();
    }

    public long getToClientRequestCount() {
        return getMessageScoreBoard().getToClientRequestCounter().get();
    }

    public long getToClientPostCount() {
        return getMessageScoreBoard().getToClientPostCounter().get();
    }

    protected List<RequestStatistics.Summary> getToClientRequestProcessingInfo() {
        return getMessageScoreBoard().getRequestStatistics().getSummaryList();
    }

    protected List<PostStatistics.Summary> getToClientPostProcessingInfo() {
        return getMessageScoreBoard().getPostStatistics().getSummaryList();
    }

    /**
     * Converts the summaries into a typed array, which is the form the MXBean attribute exposes.
     */
    public RequestStatisticsData[] getToClientRequestStatistics() {
        return getRequestTransformer().transform(getToClientRequestProcessingInfo(), RequestStatisticsData.class);
    }

    /**
     * The column count of 5 and the "," separator match the five comma-separated fields produced
     * by RequestStatisticsData.toString(); the rows are sorted before being returned.
     */
    public String[] getToClientRequestStatisticsAsText() {
        final FixedWidthColumns cols = new FixedWidthColumns(5, ",");
        for (final RequestStatisticsData val : getToClientRequestStatistics())
            cols.add(val.toString());
        return cols.sort().toStrings();
    }

    public PostStatisticsData[] getToClientPostStatistics() {
        return getPostTransformer().transform(getToClientPostProcessingInfo(), PostStatisticsData.class);
    }

    public String[] getToClientPostStatisticsAsText() {
        // Two columns, matching the name,count fields of PostStatisticsData.toString().
        final FixedWidthColumns cols = new FixedWidthColumns(2, ",");
        for (final PostStatisticsData val : getToClientPostStatistics())
            cols.add(val.toString());
        return cols.sort().toStrings();
    }

    /**
     * Implemented by whatever owns a scoreboard; UserGroupMBean returns its UserGroup as the
     * source.
     */
    public interface ScoreBoardSource {
        MessageScoreBoard getMessageScoreBoard();
    }
}
