/*
 * Response to a transaction request; once the client has found its results, they are exposed as
 * TransactionResults. Cancelling first cancels the statements the request still has running,
 * logging rather than propagating any failure, and then cancels the still-running futures through
 * the base class.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.TransactionResults;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransactionResponse
        extends ResponseWithResults {

    private static final Log logger = LogFactory.getLog(TransactionResponse.class);

    private static final long serialVersionUID = 4366943547973432056L;

    /**
     * Transient, so it is null in a deserialized copy; cancel can reach the statements only where
     * the response was created.
     */
    private final transient TransactionRequest transactionRequest;

    public static TransactionResponse newTransactionResponse(final TransactionRequest transactionRequest) {
        return new TransactionResponse(transactionRequest);
    }

    private TransactionResponse(final TransactionRequest transactionRequest) {
        super(transactionRequest, transactionRequest.getStrategy());
        this.transactionRequest = transactionRequest;
    }

    public TransactionResults getTransactionResults() {
        // Null until onClientArrival has found the pending results; the cast expects
        // TransactionResults to be registered for this request id.
        return (TransactionResults) getRequestResults();
    }

    private TransactionRequest getTransactionRequest() {
        return this.transactionRequest;
    }

    @Override
    public void cancel() {
        try {
            getTransactionRequest().cancel();
        } catch (Throwable e) {
            logger.info("SQLException on cancel(): " + e);
        }
        super.cancel();
    }
}
