/*
 * Base of one-way messages between client and server. Each message keeps the client context it was
 * built with. The receiving side calls one of two hooks. onClientArrival must be written by every
 * subclass, while onServerArrival does nothing unless a subclass overrides it.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ClientContext;
import com.melrotia.dbms.shard.client.ClientHandler;
import com.melrotia.dbms.shard.server.ServerHandler;

import java.io.Serializable;

/**
 * A message that needs no answer, sent either way while a client is connected.
 */
public abstract class AsyncMessage
        implements Serializable {
    private static final long serialVersionUID = -2372549342800651604L;

    private final ClientContext clientContext;

    protected AsyncMessage(final ClientContext clientContext) {
        this.clientContext = clientContext;
    }

    public ClientContext getClientContext() {
        return this.clientContext;
    }

    /**
     * Does nothing by default, so messages that travel only from server to client need no
     * server-side code.
     */
    public void onServerArrival(final ServerHandler serverHandler, final ClientContext clientContext) {
    }

    public abstract void onClientArrival(ClientHandler clientHandler, ClientContext clientContext);
}
