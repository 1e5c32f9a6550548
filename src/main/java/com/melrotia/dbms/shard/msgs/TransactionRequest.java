/*
 * Runs a client's transaction on each database instance. It gives the base request the transaction
 * strategy's execution predicate, an action per instance and a TransactionResponse to fill. For
 * every instance, executeTransaction opens an update session, records it in a concurrent map keyed
 * by instance id and runs the transaction; on any failure it stores the exception in the results,
 * rolls back and reports the error. That map lets cancel, called from TransactionResponse, reach
 * the prepared statements running at that moment.
 */
package com.melrotia.dbms.shard.msgs;

import com.google.common.collect.MapMaker;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.shard.client.ClientHandler;
import com.melrotia.dbms.shard.client.PredicateWithContext;
import com.melrotia.dbms.shard.client.Strategy;
import com.melrotia.dbms.shard.client.Transaction;
import com.melrotia.dbms.shard.client.TransactionStrategy;
import com.melrotia.dbms.shard.common.Instance;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class TransactionRequest
        extends RequestWithResults {

    private static final long serialVersionUID = -5007711872615141559L;
    final TransactionStrategy transactionStrategy;
    final Transaction transaction;

    /**
     * MapMaker builds a concurrent map, so instance threads can add and remove sessions while
     * cancel iterates over the values.
     */
    private Map<String, Session> sessionMap = new MapMaker().makeMap();

    public static TransactionRequest newTransactionRequest(final ClientHandler clientHandler,
                                                           final TransactionStrategy transactionStrategy,
                                                           final Transaction transaction) {
        return new TransactionRequest(clientHandler, transactionStrategy, transaction);
    }

    private TransactionRequest(final ClientHandler clientHandler,
                               final TransactionStrategy transactionStrategy,
                               final Transaction transaction) {
        super(clientHandler.getClientContext());
        this.transactionStrategy = transactionStrategy;
        this.transaction = transaction;
    }

    @Override
    public Class<? extends Response> getResponseClass() {
        return TransactionResponse.class;
    }

    private TransactionStrategy getTransactionStrategy() {
        return transactionStrategy;
    }

    public Transaction getTransaction() {
        return this.transaction;
    }

    @Override
    protected InstanceResults executeAction(final Instance instance) {
        return executeTransaction(instance);
    }

    @Override
    protected PredicateWithContext getExecutionPredicate() {
        return getTransactionStrategy().getExecutionPredicate();
    }

    @Override
    protected ResponseWithResults newResponse() {
        return TransactionResponse.newTransactionResponse(this);
    }

    @Override
    protected Strategy getStrategy() {
        return getTransactionStrategy();
    }

    private Map<String, Session> getSessionMap() {
        return sessionMap;
    }

    /**
     * Tries to cancel the current prepared statement of every session still in the map, carrying
     * on past failures so each gets an attempt, then rethrows only the first SQLException.
     * Sessions with no current statement are skipped, and instances that have finished are already
     * out of the map.
     */
    void cancel()
            throws SQLException {
        SQLException firstException = null;
        for (final Session session : getSessionMap().values()) {
            final Statement statement = session.getCurrentPreparedStatement();
            if (statement != null) {
                try {
                    statement.cancel();
                } catch (SQLException e) {
                    if (firstException == null) {
                        firstException = e;
                    }
                }
            }
        }
        if (firstException != null) {
            throw firstException;
        }
    }


    private InstanceTransactionResults executeTransaction(final Instance instance) {
        // Built before the try so the exception and the timings can be recorded whatever step
        // fails.
        final InstanceTransactionResults results = InstanceTransactionResults.newInstanceTransactionResults(this, instance);
        Session session = null;
        try {
            results.markStartTime();

            // If this throws, session stays null and null is what reaches rollbackTransaction and
            // close.
            session = Session.getUpdateSession(instance.getInstanceId());

            // Save in map to support cancellation
            getSessionMap().put(instance.getInstanceId(), session);

            getTransaction().execute(session, instance, getTransactionStrategy(), results);

        } catch (Throwable e) {
            // The failure is recorded on the results rather than rethrown from here, and rollback
            // comes before the server-side report.
            results.setException(e, getTransaction());
            Session.rollbackTransaction(session, e, false);
            reportExecutionExceptionOnServer(e);
        } finally {
            // Close and unmap run whether or not the transaction succeeded, so cancel stops
            // reaching this instance's session; the finish time is taken last and so includes the
            // cleanup.
            Session.close(session);
            getSessionMap().remove(instance.getInstanceId());
            results.markFinishTime();
        }

        return results;
    }

}
