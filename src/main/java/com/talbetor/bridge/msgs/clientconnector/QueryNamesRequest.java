/*
 * Carries an ObjectName pattern and a query expression from a client connector to the server,
 * where getResponseOnServer runs the lookup on the JMX connection. The matching names, or any
 * Throwable raised, travel back in a QueryNamesResponse built from this request.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientConnectorContext;

import java.util.Set;

import javax.management.ObjectName;
import javax.management.QueryExp;

public final class QueryNamesRequest
        extends RequestFromClientConnector {

    private static final long serialVersionUID = 2384241949372356352L;

    private final ObjectName  objectName;
    private final QueryExp    queryExp;

    public QueryNamesRequest(ObjectName objectName, QueryExp queryExp) {
        this.objectName = objectName;
        this.queryExp = queryExp;
    }

    @Override
    public QueryNamesResponse getResponseOnServer(ClientConnectorContext clientConnectorContext,
                                                  JmxConnection jmxConnection) {

        final QueryNamesResponse response = new QueryNamesResponse(this);

        try {
            // The client's query is not used alone: it goes through getMergedQueryExp of the
            // context's MBeanServer first, and the lookup runs on the merged expression.
            final QueryExp query = clientConnectorContext.getMBeanServer()
                                                         .getMergedQueryExp(this.queryExp);
            final Set<ObjectName> results = jmxConnection.queryNames(this.objectName,
                                                                                 query);
            response.setResults(results);
        }
        catch (Throwable e) {
            // Any failure, Errors included, is stored on the response instead of being thrown, so
            // the method still returns a response.
            response.setRemoteException(e);
        }

        return response;
    }
}
