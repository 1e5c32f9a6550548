package com.melrotia.dbms.shard.client;

import java.io.Serializable;

/**
 * State a strategy carries to the server for its predicate and actions; a strategy may ask for it
 * back with the response.
 */
public class ExecutionContext
        implements Serializable {
    private static final long serialVersionUID = 1943468316009208751L;
}
