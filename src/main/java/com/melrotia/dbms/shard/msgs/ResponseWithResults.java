/*
 * Base for responses whose results are produced by tasks on the server and gathered on the client.
 * On the server, addToFutureList collects the futures of those tasks so cancel can interrupt any
 * that are still running. On the client, onClientArrival looks up the pending results object by
 * request id, completes it, removes it from the session and reports the response to the client
 * handler. The strategy passed at construction decides whether its execution context travels back
 * with the response.
 */
package com.melrotia.dbms.shard.msgs;

import com.google.common.collect.Lists;
import com.melrotia.dbms.shard.client.ExecutionContext;
import com.melrotia.dbms.shard.client.RequestResults;
import com.melrotia.dbms.shard.client.Session;
import com.melrotia.dbms.shard.client.Strategy;
import com.melrotia.dbms.shard.common.FutureReturn;

import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ResponseWithResults
        extends Response {

    private static final Log logger = LogFactory.getLog(ResponseWithResults.class);

    private static final long serialVersionUID = 1153293161636025845L;

    /**
     * Filled only through addToFutureList on the server side.
     */
    private transient List<Future<FutureReturn>> futureList = Lists.newArrayList();
    /**
     * Set on the client by onClientArrival; null before that.
     */
    private transient RequestResults requestResults = null;
    private final ExecutionContext executionContext;

    public ResponseWithResults(final Request request, final Strategy strategy) {
        super(request);
        // Sent back only when the strategy asks for it; otherwise the field is null.
        this.executionContext = strategy.getReturnExecutionContext() ? strategy.getExecutionContext() : null;
    }

    public void cancel() {
        // Transient, so null on the client after deserialization; the futures are the server's.
        if (this.futureList == null)
            return;

        for (final Future<FutureReturn> future : this.futureList) {
            // Finished futures are skipped; cancel(true) interrupts tasks that are still running.
            if (!future.isDone()) {
                try {
                    future.cancel(true);
                } catch (Throwable e) {
                    logger.info("Exception on cancel(): " + e);
                }
            }
        }
    }

    protected RequestResults getRequestResults() {
        return this.requestResults;
    }

    public void addToFutureList(final Future<FutureReturn> future) {
        futureList.add(future);
    }

    public <T extends ExecutionContext> T getExecutionContext() {
        // Unchecked cast: the caller picks T, so a wrong choice fails with ClassCastException at
        // the caller's assignment, and the result is null when the strategy returned no context.
        return (T) executionContext;
    }

    @Override
    public void onClientArrival(final Session session) {
        // Order matters: the results are completed before they leave the session and before the
        // client handler hears of the response. If no pending results match the request id, the
        // next line throws NullPointerException.
        this.requestResults = session.getClientHandler().findPendingRequestResults(getRequestId());
        getRequestResults().onResultsComplete(session);
        session.removeRequestResult(getRequestResults());
        session.getClientHandler().reportResponse(this);
    }
}
