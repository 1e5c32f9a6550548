/*
 * Queries MBeans for a client connector. The client's QueryExp is first merged with the query of
 * the context's MBean server, and only the merged expression reaches JMX. The matching
 * ObjectInstance set is returned in a QueryMBeansResponse, and any failure, including one from the
 * merge, comes back as its remote exception.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientConnectorContext;

import java.util.Set;

import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;

public final class QueryMBeansRequest
    extends RequestFromClientConnector
{
    private static final long serialVersionUID = -7784698669740588382L;

    private final ObjectName    objectName;
    /**
     * May be null; it is handed to getMergedQueryExp either way.
     */
    private final QueryExp      queryExp;

    public QueryMBeansRequest(final ObjectName objectName, final QueryExp queryExp)
    {
        this.objectName = objectName;
        this.queryExp = queryExp;
    }

    public QueryMBeansResponse getResponseOnServer(final ClientConnectorContext clientConnectorContext,
                                                   final JmxConnection jmxConnection)
    {
        QueryMBeansResponse response = new QueryMBeansResponse(this);
        try
        {
            /* Merge the query with the one of the context's MBean server */
            QueryExp    mergedQueryExp = clientConnectorContext.getMBeanServer().getMergedQueryExp(this.queryExp);
            // The client's query never reaches JMX on its own. Under the JMX contract, a null
            // objectName matches every MBean, leaving the merged expression to do all the
            // narrowing.
            Set<ObjectInstance> results = jmxConnection.queryMBeans(objectName, mergedQueryExp);
            response.setResults(results);
        }
        catch(Throwable e)
        {
            response.setRemoteException(e);
        }
        return response;
    }
}
