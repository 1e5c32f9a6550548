/*
 * Runs a name-only MBean query on the client's JMX connection and returns the matching ObjectName
 * set in a QueryNamesResponse. It mirrors the MBean query request but yields names instead of
 * ObjectInstances.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.jmx.NonBridgedConnection;

import java.util.Set;

import javax.management.ObjectName;
import javax.management.QueryExp;

public final class QueryNamesRequest
        extends RequestFromServer {

    private static final long serialVersionUID = -211001791901016545L;

    /**
     * Pattern and filter sent from the server and handed unchanged to queryNames.
     */
    private final ObjectName objectName;
    private final QueryExp query;

    public QueryNamesRequest(final ObjectName objectName, final QueryExp query) {
        this.objectName = objectName;
        this.query = query;
    }

    @Override
    public QueryNamesResponse getResponseOnClient(final ClientBridgeConnection clientConnection,
                                                         final GenericConnector genericConnector,
                                                         final JmxConnectionContext jmxConnectionContext) {
        final QueryNamesResponse response = new QueryNamesResponse(this);
        // Any Throwable, whether from obtaining the connection or from the query, becomes the
        // response's remote exception, so the server gets a response instead of a thrown error.
        try {
            final NonBridgedConnection nonBridgedConnection = jmxConnectionContext.getNonBridgedConnection();
            final Set<ObjectName> objectNames = nonBridgedConnection.queryNames(this.objectName, this.query);
            response.setObjectNames(objectNames);
        }
        catch (Throwable e) {
            response.setRemoteException(e);
        }
        return response;
    }
}
