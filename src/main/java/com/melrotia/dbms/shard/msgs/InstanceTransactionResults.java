/*
 * Per-instance result of a TransactionRequest. On failure it stores the exception together with
 * the name of the transaction that raised it.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.Transaction;
import com.melrotia.dbms.shard.common.Instance;

/**
 * What a transaction did on one instance; on failure, the exception and the transaction's name.
 */
public class InstanceTransactionResults
        extends InstanceResults {
    private static final long serialVersionUID = -8720224587403866411L;

    /**
     * Stays null on success; it is set only through setException.
     */
    private String failedTransaction = null;

    public static InstanceTransactionResults newInstanceTransactionResults(final TransactionRequest request,
                                                                           final Instance instance) {
        return new InstanceTransactionResults(request, instance);
    }

    private InstanceTransactionResults(final TransactionRequest request, final Instance instance) {
        super(request, instance);
    }

    /**
     * Records the failure in the base class and keeps the transaction's name alongside it.
     */
    public void setException(final Throwable e, final Transaction transaction) {
        setException(e);
        this.failedTransaction = transaction.getName();
    }

    public String getFailedTransaction() {
        return this.failedTransaction;
    }
}
