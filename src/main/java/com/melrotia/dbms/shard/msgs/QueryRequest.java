package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ClientContext;

import java.sql.SQLException;

/**
 * Base of requests that read from the instances; the response cancels a query still running.
 */
public abstract class QueryRequest
        extends RequestWithResults {
    private static final long serialVersionUID = -3929560011387622915L;

    protected QueryRequest(final ClientContext clientContext) {
        super(clientContext);
    }

    protected abstract void cancel()
            throws SQLException;
}
