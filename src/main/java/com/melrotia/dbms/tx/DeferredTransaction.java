/*
 * Collects DeferredActions under a name and a generated id, then runs them in order inside one
 * session transaction, recording timings, completion, and any SQLException with the action that
 * raised it. The no-argument execute takes an update session from the default pool and closes it
 * afterwards. execute(Session) rolls back on failure, and when useTransactionManager is set it
 * saves a history entry and removes the transaction from DeferredTransactionManager. The
 * four-argument execute does the actual work. Once setReadyForDbms sets the committed flag, new
 * actions are refused. cleanupAction is transient and is not serialised.
 */
package com.melrotia.dbms.tx;

import com.google.common.collect.Lists;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dbms.shard.client.Action;
import com.melrotia.dbms.shard.client.Strategy;
import com.melrotia.dbms.shard.client.Transaction;
import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.msgs.InstanceTransactionResults;
import com.melrotia.util.Utils;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeferredTransaction
        implements Transaction, Serializable {

    private static final Log logger       = LogFactory.getLog(DeferredTransaction.class);
    /**
     * Shared by every instance. It is only advanced inside the synchronized getNextId, so each id
     * is issued once per class load.
     */
    private static       long idCounter   = 1L;
    private static final long serialVersionUID = 2081880111676742873L;

    private final Timestamp created = Utils.NOW();

    private final List<DeferredAction> actions   = Lists.newArrayList();

    private final String               txId;

    private final String               name;

    public DeferredTransaction(final String name) {

        this.name = name;
        this.txId = getNextId();
    }

    private static synchronized String getNextId() {
        // Ids are a space followed by the counter, for example " 1" and then " 2".
        // DeferredTransactionManager uses them as map keys.
        return " " + idCounter++;
    }

    /**
     * Defaults to true. When false, execute(Session) neither records history nor removes this
     * transaction from the manager's map.
     */
    private boolean useTransactionManager = true;

    private boolean useTransactionManager() {
        return this.useTransactionManager;
    }

    public void setUseTransactionManager(final boolean val) {
        this.useTransactionManager = val;
    }

    public void addAction(final DeferredAction tx) {
        if (tx == null)
            return;

        // After setReadyForDbms the action list is closed. Late actions are logged and dropped,
        // not queued.
        if (this.isCommitted()) {
            logger.error("Cannot add action to DeferredTransaction after it has been committed");
            return;
        }

        // Adds under the list's own monitor, so concurrent addAction calls do not interleave.
        synchronized (getActions()) {
            getActions().add(tx);
        }
    }

    public String getTxId() {
        return this.txId;
    }

    public List<DeferredAction> getActions() {
        return this.actions;
    }

    public int getSize() {
        return getActions().size();
    }

    public String getName() {
        return this.name;
    }

    /**
     * Milliseconds since construction, measured with Utils.NOW().
     */
    public long getAge() {
        return Utils.NOW().getTime() - this.created.getTime();
    }


    @Override
    public String toString() {
        return "DeferredTransaction with " + getSize() + " actions. "
               + "Created " + getAge() + "ms ago. "
               + (isCommitted() ? "Committed " : "In-flight ")
               + getName();
    }

    private boolean committed     = false;
    private boolean completed     = false;
    private SQLException sqlException = null;
    private DeferredAction exceptionAction = null;

    /**
     * Transient, so it is null in a deserialised copy and no cleanup runs there unless it is set
     * again.
     */
    private transient Command cleanupAction = null;

    public boolean isCommitted() {
        return this.committed;
    }

    /**
     * Only sets the committed flag used by addAction and toString. No database commit happens
     * here.
     */
    public void setReadyForDbms() {
        this.committed = true;
    }

    public void markCompleted() {
        this.completed = true;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public Command getCleanupAction() {
        return this.cleanupAction;
    }

    public void setCleanupAction(final Command cleanupAction) {
        this.cleanupAction = cleanupAction;
    }

    public void setSqlException(final SQLException e, final DeferredAction fa) {
        this.sqlException = e;
        this.exceptionAction = fa;
    }

    public void resetSqlException() {
        setSqlException(null, null);
    }

    public SQLException getSqlException() {
        return this.sqlException;
    }

    public DeferredAction getExceptionAction() {
        return this.exceptionAction;
    }

    /**
     * Example: message "x" with action "a" gives " SQLException: x on action: a". Without an
     * action, "No Action" follows the message directly. With no exception the result is the empty
     * string.
     */
    public String getSqlExceptionString() {
        if (getSqlException() == null)
            return "";

        return " SQLException: " + getSqlException().getMessage()
               + ((getExceptionAction() != null)
                  ? " on action: " + getExceptionAction().getName()
                  : "No Action");
    }

    private long start = 0L;
    private long end = 0L;

    public long getDuration() {
        return this.end - this.start;
    }

    public void markStart() {
        this.start = Utils.NOW().getTime();
    }

    public void markEnd() {
        this.end = Utils.NOW().getTime();
    }

    public DeferredTransactionHistory getTxHistory() {
        return new DeferredTransactionHistory(this);
    }

    /**
     * execute(Session) catches its own SQLException, so this catch handles failures to obtain the
     * session. The session is closed on every path.
     */
    public void execute() {
        Session session = null;
        try {
            session = SessionPoolProvider.getDefault().getUpdateSession();
            execute(session);
        }
        catch (final SQLException e) {
            logger.error("While in DeferredTransaction.execute(): ", e);
            Session.rollbackTransaction(session, e);
        }
        finally {
            Session.close(session);
        }
    }

    /**
     * Passes nulls for instance, strategy and results. After success or failure, the finally block
     * records history and completes the transaction with the manager.
     */
    public void execute(final Session session) {

        try {
            execute(session, null, null, null);
        }
        catch (final SQLException e) {
            logger.error("While in DeferredTransaction.execute(): ", e);
            DeferredTransactionManager.incrementException();
            Session.rollbackTransaction(session, e);
        }
        finally {
            if (useTransactionManager()) {
                final DeferredTransactionHistory txHistory = DeferredTransactionManager.saveForHistory(this);

                logger.info(txHistory.toString());
            }
            if (useTransactionManager())
                DeferredTransactionManager.completeTransaction(this);
        }
    }

    public void execute(final Session session,
                        final Instance instance,
                        final Strategy strategy,
                        final InstanceTransactionResults results)
            throws SQLException {
        DeferredAction currentAction = null;
        // Clears any exception from an earlier run so the recorded exception and action belong to
        // this run only.
        resetSqlException();

        try {
            markStart();

            // An empty list returns before any transaction begins. The finally block below still
            // marks the end and completion and runs the cleanup.
            if (getActions().size() == 0)
                return;

            session.beginTransaction();

            for (final DeferredAction deferredAction : getActions()) {
                deferredAction.markStart();
                // Tracked so the catch below can record which action was running when the
                // SQLException arose.
                currentAction = deferredAction;

                try {
                    // Actions that are also shard Actions get the strategy's execution context and
                    // the instance and results. All other actions run with the session only.
                    if (deferredAction instanceof Action) {
                        final Action action = (Action) deferredAction;
                        action.setExecutionContext(strategy.getExecutionContext());
                        action.execute(instance, session, results);
                    }
                    else
                        deferredAction.execute(session);
                }
                finally {
                    // Each action's end time is stamped even when it throws, so per-action timings
                    // exist for the failing action too.
                    deferredAction.markEnd();
                }
            }

            session.commitTransaction();
            session.verifyTransactionDepth(0);
        }
        catch (final SQLException e) {
            // The exception and failing action are kept on the object before rethrowing, where
            // getSqlExceptionString and the caller can read them.
            setSqlException(e, currentAction);
            throw e;
        }
        finally {
            markEnd();
            markCompleted();
            // Cleanup runs on every exit path, including the empty-list return and failures.
            if (getCleanupAction() != null)
                getCleanupAction().execute();
        }
    }
}
