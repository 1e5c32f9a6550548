package com.melrotia.dbms.shard.common;

/**
 * What the task that runs a request on one instance returns.
 */
public interface FutureReturn {
}
