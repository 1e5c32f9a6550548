/*
 * Runs an MBean query on the client's JMX connection for a name pattern and query expression
 * supplied by the server, and returns the matching ObjectInstance set in a QueryMBeansResponse.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.jmx.NonBridgedConnection;

import java.util.Set;

import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;

public final class QueryMBeansRequest
        extends RequestFromServer {

    private static final long serialVersionUID = 5515606643029986730L;

    /**
     * Name pattern and filter are passed unchanged to queryMBeans, so how null is treated is left
     * to the connection.
     */
    private final ObjectName objectName;
    private final QueryExp queryExp;

    public QueryMBeansRequest(final ObjectName objectName, final QueryExp queryExp) {
        this.objectName = objectName;
        this.queryExp = queryExp;
    }

    @Override
    public QueryMBeansResponse getResponseOnClient(final ClientBridgeConnection clientConnection,
                                              final GenericConnector genericConnector,
                                              final JmxConnectionContext jmxConnectionContext) {
        final QueryMBeansResponse response = new QueryMBeansResponse(this);

        // Fetching the connection sits inside the try, so a missing or failing connection is
        // reported the same way as a query failure: the Throwable is stored on the response, which
        // is returned either way.
        try {
            final NonBridgedConnection nonBridgedConnection = jmxConnectionContext.getNonBridgedConnection();
            final Set<ObjectInstance> objectInstances = nonBridgedConnection.queryMBeans(this.objectName, this.queryExp);
            response.setObjectNames(objectInstances);
        }
        catch (Throwable e) {
            response.setRemoteException(e);
        }
        return response;
    }
}
