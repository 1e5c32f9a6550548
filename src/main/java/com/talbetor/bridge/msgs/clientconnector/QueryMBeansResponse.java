/*
 * Carries the set of ObjectInstances matched by QueryMBeansRequest back to the client.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

import java.util.Set;

import javax.management.ObjectInstance;

public final class QueryMBeansResponse
    extends ResponseFromServer
{
    private static final long serialVersionUID = 688982834444867880L;

    /**
     * Null when the query or the merge failed. An empty set means the query ran and matched
     * nothing.
     */
    private Set<ObjectInstance> results = null;

    public QueryMBeansResponse(final QueryMBeansRequest request)
    {
        super(request);
    }

    public Set<ObjectInstance> getResults()
    {
        return this.results;
    }

    public void setResults(final Set<ObjectInstance> results)
    {
        this.results = results;
    }
}
