/*
 * Base JMX view of one session. The bean's name is built from the config name and host, and the
 * to-server request, post and transit summaries for the session come through inherited helpers.
 * Four message counts are fetched from the server bridge connection. Each count getter calls
 * getMessageCounts, which refreshes all four cached fields together at most once per
 * CHECK_THRESHOLD, so several counts read in quick succession usually come from one fetch.
 */
package com.talbetor.mbeans.connections.sessions;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.bridge.msgs.server.GetTimingInfoRequest;
import com.talbetor.bridge.msgs.server.GetTimingInfoResponse;
import com.talbetor.mbeans.connections.connectors.GenericConnectorMBean;
import com.talbetor.mbeans.statistics.MessageStatistics;
import com.talbetor.mbeans.statistics.PostStatisticsData;
import com.talbetor.mbeans.statistics.RequestStatisticsData;
import com.talbetor.shellobjects.GenericSession;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.common.PostStatistics;
import com.melrotia.abob.common.RequestStatistics;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class GenericSessionMBean
        extends GenericConnectorMBean {

    private static final Log logger = LogFactory.getLog(GenericSessionMBean.class);

    /**
     * Session this bean reports on; returned by getConnectorContext and passed to each timing-info
     * request.
     */
    private final GenericSession session;

    /**
     * Cached counts start at -1, so a getter called before any fetch has succeeded returns -1.
     */
    protected long toServerRequestCount = -1;
    protected long toServerPostCount = -1;
    protected long toClientRequestCount = -1;
    protected long toClientPostCount = -1;

    protected GenericSessionMBean(final GenericSession session) {
        // Assigned before the name is built because getConnectorContext, used on the next line,
        // returns this field.
        this.session = session;

        // The name is the config name, a dash, then the host name; for config "app" on host "h1"
        // it becomes "app-h1".
        setMBeanName(String.format("%s-%s", getConfigName(), getConnectorContext().getHostName()));
    }

    @Override
    protected GenericSession getConnectorContext() {
        return session;
    }

    @Override
    protected MessageStatistics.ScoreBoardSource getSource() {
        return ClientBridgeConnection.getSingleton();
    }

    public RequestStatisticsData[] getToServerRequestStatistics() {
        final GetTimingInfoRequest.Type type = GetTimingInfoRequest.Type.ConfigRequestSummary;
        final List<RequestStatistics.Summary> vals = getToServerRequestProcessingInfo(getConnectorContext(), type);
        return getRequestTransformer().transform(vals, RequestStatisticsData.class);
    }

    public PostStatisticsData[] getToServerPostStatistics() {
        final GetTimingInfoRequest.Type type = GetTimingInfoRequest.Type.ConfigPostSummary;
        final List<PostStatistics.Summary> vals = getToServerPostProcessingInfo(getConnectorContext(), type);
        return getPostTransformer().transform(vals, PostStatisticsData.class);
    }

    protected void getToServerTransitInfo() {
        getToServerTransitInfo(getConnectorContext(), GetTimingInfoRequest.Type.ConfigTransitSummary);
    }

    public long getToServerRequestCount() {
        getMessageCounts();
        return toServerRequestCount;
    }

    public long getToServerPostCount() {
        getMessageCounts();
        return toServerPostCount;
    }

    public long getToClientRequestCount() {
        getMessageCounts();
        return toClientRequestCount;
    }

    public long getToClientPostCount() {
        getMessageCounts();
        return toClientPostCount;
    }

    protected void getMessageCounts() {
        try {
            // Locking on the shared timestamp lets only one caller check and fetch at a time, so
            // the four fields are written together.
            synchronized (lastCountCheck) {
                final long now = System.currentTimeMillis();
                // Only fetch new metadata every 1 second
                if (now - lastCountCheck.get() < CHECK_THRESHOLD)
                    return;

                // The timestamp is updated before the request is sent, so a failed fetch still
                // suppresses retries until the threshold passes, and the old counts stay in place.
                lastCountCheck.set(now);

                final ServerBridgeConnection serverConnection = ServerBridgeConnection.getSingleton();
                final RequestFromServer request = new GetTimingInfoRequest(GetTimingInfoRequest.Type.ConfigMessageCount);
                final GetTimingInfoResponse response = (GetTimingInfoResponse)serverConnection.submit(getConnectorContext(), request);
                toServerRequestCount = response.getToServerRequestCount();
                toServerPostCount = response.getToServerPostCount();
                toClientRequestCount = response.getToClientRequestCount();
                toClientPostCount = response.getToClientPostCount();
            }
        } catch (ObjectBridgeException e) {
            // Failures are only logged; callers still receive the last cached counts, or -1 if
            // none has arrived.
            logger.error(e);
        }
    }
}
