package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.shard.common.Instance;

import java.io.Serializable;

/**
 * Chooses, on the server, the instances a request runs on.
 */
public interface PredicateWithContext
        extends Serializable {
    public boolean apply(Instance instance, ExecutionContext executionContext);
}
