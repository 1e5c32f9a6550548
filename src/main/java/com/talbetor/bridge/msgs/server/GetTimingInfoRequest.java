/*
 * Reports message timing and count statistics selected by a Type value, copying them into fields
 * of a GetTimingInfoResponse. The Client types read the MessageScoreBoard of the connector passed
 * in. The Config types read the scoreboard of the ClientBridgeConnection singleton. Each case
 * fills only its own response fields and leaves the rest at their defaults, and any Throwable
 * becomes the response's remote exception.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.MessageScoreBoard;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.melrotia.abob.common.RequestStatistics;

public final class GetTimingInfoRequest
        extends RequestFromServer {
    private static final long serialVersionUID = -291309190408023231L;
    private final Type type;

    /**
     * Each constant selects one case in getResponseOnClient. A new constant without a case falls
     * to the default branch and returns a response with no statistics set.
     */
    public enum Type {
        ClientTransitSummary,
        ClientRequestSummary,
        ClientPostSummary,
        ConfigMessageCount,
        ConfigTransitSummary,
        ConfigRequestSummary,
        ConfigPostSummary
    }

    public GetTimingInfoRequest(final Type type) {
        this.type = type;
    }

    @Override
    public GetTimingInfoResponse getResponseOnClient(final ClientBridgeConnection clientConnection,
                                                     final GenericConnector connector,
                                                     final JmxConnectionContext context) {
        final GetTimingInfoResponse response = new GetTimingInfoResponse(this);

        try {
            // A null type makes this switch throw NullPointerException, which the catch below
            // stores as the remote exception.
            switch (type) {
                case ClientTransitSummary:
                    // Copies the minimum, maximum and average transit times in milliseconds from
                    // the connector's request statistics.
                    final RequestStatistics.TransitValues vals
                            = connector.getMessageScoreBoard()
                            .getRequestStatistics()
                            .getTransitValues();
                    response.transitMinMillis = vals.transitMinMillis;
                    response.transitMaxMillis = vals.transitMaxMillis;
                    response.transitAvgMillis = vals.transitAvgMillis;
                    break;

                case ClientRequestSummary:
                    response.requestSummaryList = connector.getMessageScoreBoard()
                            .getRequestStatistics()
                            .getSummaryList();
                    break;

                case ClientPostSummary:
                    response.postSummaryList = connector.getMessageScoreBoard()
                            .getPostStatistics()
                            .getSummaryList();
                    break;

                // Reads four counters covering requests and posts to the server and to the client.
                // Each is read by its own get() call one after another, not together.
                case ConfigMessageCount:
                    final MessageScoreBoard scoreBoard = ClientBridgeConnection.getSingleton()
                            .getMessageScoreBoard();
                    response.toServerRequestCount = scoreBoard.getToServerRequestCounter()
                            .get();
                    response.toServerPostCount = scoreBoard.getToServerPostCounter()
                            .get();
                    response.toClientRequestCount = scoreBoard.getToClientRequestCounter()
                            .get();
                    response.toClientPostCount = scoreBoard.getToClientPostCounter()
                            .get();
                    break;


                // Fills the same three transit fields as ClientTransitSummary, but from the
                // singleton's scoreboard instead of the connector's.
                case ConfigTransitSummary:
                    final RequestStatistics.TransitValues vals2
                            = ClientBridgeConnection.getSingleton()
                            .getMessageScoreBoard()
                            .getRequestStatistics()
                            .getTransitValues();
                    response.transitMinMillis = vals2.transitMinMillis;
                    response.transitMaxMillis = vals2.transitMaxMillis;
                    response.transitAvgMillis = vals2.transitAvgMillis;
                    break;

                // requestSummaryList and postSummaryList are filled by both the Client and Config
                // variants; only the scoreboard they are read from differs.
                case ConfigRequestSummary:
                    response.requestSummaryList = ClientBridgeConnection.getSingleton()
                            .getMessageScoreBoard()
                            .getRequestStatistics()
                            .getSummaryList();
                    break;

                case ConfigPostSummary:
                    response.postSummaryList = ClientBridgeConnection.getSingleton()
                            .getMessageScoreBoard()
                            .getPostStatistics()
                            .getSummaryList();
                    break;

                // Unreachable for a non-null type, since all seven current constants have cases.
                default:
                    break;
            }
        } catch (Throwable ex) {
            response.setRemoteException(ex);
        }
        return response;
    }
}
