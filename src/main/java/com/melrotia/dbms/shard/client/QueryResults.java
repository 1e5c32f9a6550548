/*
 * Results gathered on the client for a QueryRequest, keyed by that request's id.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.shard.msgs.QueryRequest;

public class QueryResults
        extends RequestResults {

    public QueryResults(final QueryRequest request) {
        super(request);
    }
}
