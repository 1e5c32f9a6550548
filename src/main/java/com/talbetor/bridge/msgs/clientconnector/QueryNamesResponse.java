/*
 * Holds the set of ObjectNames matched by a QueryNamesRequest; the superclass constructor takes
 * the request's ids so the reply pairs with it.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

import java.util.Set;

import javax.management.ObjectName;

public final class QueryNamesResponse
        extends ResponseFromServer {

    private static final long serialVersionUID = -5161219744120447266L;

    /**
     * Stays null when the query failed, because setResults is then never called.
     */
    private Set<ObjectName>   results          = null;

    public QueryNamesResponse(QueryNamesRequest request) {
        super(request);
    }

    public Set<ObjectName> getResults() {
        return this.results;
    }

    public void setResults(Set<ObjectName> results) {
        this.results = results;
    }
}
