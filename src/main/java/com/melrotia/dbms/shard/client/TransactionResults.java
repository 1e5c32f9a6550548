/*
 * Results gathered on the client for a TransactionRequest; Session.execute waits on them and
 * returns them.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.shard.msgs.TransactionRequest;

public class TransactionResults
        extends RequestResults {

    public TransactionResults(final TransactionRequest request) {
        super(request);
    }
}
