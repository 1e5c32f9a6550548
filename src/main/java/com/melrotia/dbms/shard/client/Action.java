package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.msgs.InstanceTransactionResults;
import com.melrotia.dbms.tx.DeferredAction;

import java.sql.SQLException;

/**
 * A DeferredAction run on a shard instance; before each run it gets the strategy's execution
 * context.
 */
public abstract class Action
        extends DeferredAction {
    private static final long serialVersionUID = -5158419957386815931L;

    private transient ExecutionContext executionContext = null;

    protected Action(final String name) {
        super(name);
    }

    public void setExecutionContext(final ExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

    protected ExecutionContext getExecutionContext() {
        return this.executionContext;
    }

    public abstract void execute(Instance instance, Session session, InstanceTransactionResults results)
            throws SQLException;

    /**
     * Outside a shard instance there is no instance and no results.
     */
    @Override
    public void execute(final Session session)
            throws SQLException {
        execute(null, session, null);
    }
}
