package com.melrotia.dbms.shard.client;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Names one client connection; the server makes it on connect and the client sends it back with
 * each request.
 */
public class ClientContext
        implements Serializable {
    private static final long serialVersionUID = -622604963716580219L;

    private static final AtomicLong idCounter = new AtomicLong();

    private final long clientContextId = idCounter.incrementAndGet();

    public static ClientContext newClientContext() {
        return new ClientContext();
    }

    private ClientContext() {
    }

    public long getClientContextId() {
        return this.clientContextId;
    }
}
