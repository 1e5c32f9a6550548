/*
 * Response to a query request; once the client has found its results, they are exposed as
 * QueryResults. Cancelling first cancels the query request, logging any failure, and then cancels
 * the base class's still-running futures.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.QueryResults;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryResponse
        extends ResponseWithResults {

    private static final Log logger = LogFactory.getLog(QueryResponse.class);
    private static final long serialVersionUID = -2299747225306105262L;

    /**
     * Transient, so it is null in a deserialized copy and is usable only where the response was
     * created.
     */
    private final transient QueryRequest queryRequest;

    public static QueryResponse newQueryResponse(final QueryRequest queryRequest) {
        return new QueryResponse(queryRequest);
    }

    private QueryResponse(final QueryRequest queryRequest) {
        super(queryRequest, queryRequest.getStrategy());
        this.queryRequest = queryRequest;
    }

    public QueryResults getQueryResults() {
        // Null until onClientArrival has found the pending results; the cast expects QueryResults
        // to be registered for this request id.
        return (QueryResults) getRequestResults();
    }

    private QueryRequest getQueryRequest() {
        return this.queryRequest;
    }

    @Override
    public void cancel() {
        // Any failure here is only logged, so the futures below are still cancelled.
        try {
            getQueryRequest().cancel();
        } catch (Throwable e) {
            logger.info("SQLException on cancel(): " + e);
        }
        super.cancel();
    }
}
