/*
 * Unchecked exception that carries only a message, used for shard-layer failures.
 */
package com.melrotia.dbms.shard.common;

public class ShardException
        extends RuntimeException {
    private static final long serialVersionUID = 6260962287612432387L;

    public ShardException(final String msg) {
        super(msg);
    }
}
