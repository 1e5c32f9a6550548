package com.melrotia.dbms.shard.client;

import java.io.Serializable;

/**
 * Where a request runs (an instance group) and the execution context it carries.
 */
public abstract class Strategy
        implements Serializable {
    private static final long serialVersionUID = -3620411700985447735L;

    private final String           instanceGroupName;
    private final ExecutionContext executionContext;
    private final boolean          returnExecutionContext;

    protected Strategy(final String instanceGroupName, final ExecutionContext executionContext,
                       final boolean returnExecutionContext) {
        this.instanceGroupName = instanceGroupName;
        this.executionContext = executionContext;
        this.returnExecutionContext = returnExecutionContext;
    }

    public String getInstanceGroupName() {
        return this.instanceGroupName;
    }

    public ExecutionContext getExecutionContext() {
        return this.executionContext;
    }

    /**
     * When true, the response carries the execution context as the server left it.
     */
    public boolean getReturnExecutionContext() {
        return this.returnExecutionContext;
    }
}
