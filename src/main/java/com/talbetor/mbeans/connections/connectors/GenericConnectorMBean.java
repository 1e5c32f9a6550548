/*
 * Common base for the per-connector JMX beans: subclasses supply the connector context through
 * getConnectorContext, and the attributes and operations here read from or act on that context
 * live. Request, post and transit timing summaries of the client kinds are fetched through
 * MessageStatistics helpers and turned into data arrays and sorted text.
 */
package com.talbetor.mbeans.connections.connectors;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.talbetor.bridge.msgs.commonconnector.LogEntryPost;
import com.talbetor.bridge.msgs.server.GetTimingInfoRequest;
import com.talbetor.mbeans.statistics.MessageStatistics;
import com.talbetor.mbeans.statistics.PostStatisticsData;
import com.talbetor.mbeans.statistics.RequestStatisticsData;
import com.talbetor.shellobjects.GenericConnectorContext;
import com.melrotia.abob.common.PostStatistics;
import com.melrotia.abob.common.RequestStatistics;
import com.melrotia.util.FixedWidthColumns;
import com.melrotia.util.LogLevel;

import java.util.Collection;
import java.util.List;

import javax.management.OperationsException;

public abstract class GenericConnectorMBean
        extends MessageStatistics {
    /**
     * Stays null until a subclass calls setMBeanName; both subclasses do so in their constructors.
     */
    private String mbeanName = null;

    protected abstract GenericConnectorContext getConnectorContext();

    /**
     * The context doubles as the scoreboard source, so MessageStatistics reads its counters from
     * the same object the other getters use.
     */
    @Override
    protected ScoreBoardSource getSource() {
        return getConnectorContext();
    }

    @Override
    public String getMBeanName() {
        return this.mbeanName;
    }

    protected void setMBeanName(String mbeanName) {
        this.mbeanName = mbeanName;
    }

    public String getClientId() {
        return getConnectorContext().getName();
    }

    public void clearLog() {
        getConnectorContext().clearLog();
    }

    public String getDescription() {
        return getConnectorContext().toString();
    }

    /**
     * The level arrives from the JMX caller as a string and is converted with LogLevel.valueForJmx
     * before the entry is submitted to the context.
     */
    public void addLogEntry(String logLevel, String msg)
            throws OperationsException {
        getConnectorContext().submitLogEntry(LogLevel.valueForJmx(logLevel), msg);
    }

    public String[] getLogAsText() {
        List<LogEntryPost> list = getConnectorContext().getLog().getList();
        // Log entries come back as text in reverse of the stored list order; for a log of a, b, c
        // the result is c, b, a.
        Collection<String> vals = Collections2.transform(Lists.reverse(list), new Function<LogEntryPost, String>() {
            @Override
            public String apply(LogEntryPost post) {
                return post.toString();
            }
        });
        return vals.toArray(new String[vals.size()]);
    }

    public String getStartTime() {
        return getConnectorContext().getStartTime().toString();
    }

    public String getGroupName() {
        return getConnectorContext().getUserGroup().getName();
    }

    public String getConfigName() {
        return getConnectorContext().getConfigName();
    }

    public boolean isDynamicConnector() {
        return getConnectorContext().isDynamicConnector();
    }

    public String getHostName() {
        return getConnectorContext().getHostName();
    }

    public String getRemoteAddress() {
        return getConnectorContext().getRemoteAddress();
    }

    public String getStatus() {
        return getConnectorContext().getConnectDesc();
    }

    public RequestStatisticsData[] getToServerRequestStatistics() {
        // Asks for the client request summary kind; the resulting summaries are mapped to
        // RequestStatisticsData by the transformer from MessageStatistics.
        final GetTimingInfoRequest.Type type = GetTimingInfoRequest.Type.ClientRequestSummary;
        List<RequestStatistics.Summary> vals = getToServerRequestProcessingInfo(getConnectorContext(), type);
        return getRequestTransformer().transform(vals, RequestStatisticsData.class);
    }

    public String[] getToServerRequestStatisticsAsText() {
        // This calls the array getter, so every text request runs a fresh statistics query; each
        // row's toString is added, and the rows are then sorted before rendering.
        FixedWidthColumns cols = new FixedWidthColumns(5, ",");

        for (RequestStatisticsData val : getToServerRequestStatistics())
            cols.add(val.toString());

        return cols.sort().toStrings();
    }

    public PostStatisticsData[] getToServerPostStatistics() {
        final GetTimingInfoRequest.Type type = GetTimingInfoRequest.Type.ClientPostSummary;
        List<PostStatistics.Summary> vals = getToServerPostProcessingInfo(getConnectorContext(), type);
        return getPostTransformer().transform(vals, PostStatisticsData.class);
    }

    public String[] getToServerPostStatisticsAsText() {
        // Same steps as the request text, with 2 in place of 5 as the column argument.
        FixedWidthColumns cols = new FixedWidthColumns(2, ",");

        for (PostStatisticsData val : getToServerPostStatistics())
            cols.add(val.toString());

        return cols.sort().toStrings();
    }

    @Override
    protected void getToServerTransitInfo() {
        getToServerTransitInfo(getConnectorContext(), GetTimingInfoRequest.Type.ClientTransitSummary);
    }
}
