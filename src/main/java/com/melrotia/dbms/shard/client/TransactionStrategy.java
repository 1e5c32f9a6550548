/*
 * Combines the instance group and execution context from Strategy with a predicate that, on the
 * server, decides which instances of that group run the transaction.
 */
package com.melrotia.dbms.shard.client;

/**
 * A strategy for a transaction, with the predicate that picks its instances.
 */
public class TransactionStrategy
        extends Strategy {
    private static final long serialVersionUID = 7405993617591264011L;

    /**
     * Serialized along with the strategy, which is why PredicateWithContext extends Serializable.
     */
    private final PredicateWithContext executionPredicate;

    public TransactionStrategy(final String instanceGroupName, final PredicateWithContext executionPredicate,
                               final ExecutionContext executionContext, final boolean returnExecutionContext) {
        super(instanceGroupName, executionContext, returnExecutionContext);
        this.executionPredicate = executionPredicate;
    }

    public PredicateWithContext getExecutionPredicate() {
        return this.executionPredicate;
    }
}
