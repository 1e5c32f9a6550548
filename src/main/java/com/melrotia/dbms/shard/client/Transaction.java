package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.msgs.InstanceTransactionResults;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Work a TransactionRequest runs on each chosen instance; DeferredTransaction is one.
 */
public interface Transaction
        extends Serializable {
    public String getName();

    public void execute(Session session, Instance instance, Strategy strategy, InstanceTransactionResults results)
            throws SQLException;
}
