package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.Session;

import java.io.Serializable;

/**
 * The server's answer to one Request, matched to it on the client by request id.
 */
public abstract class Response
        implements Serializable {
    private static final long serialVersionUID = 3016893164567713286L;

    private final long requestId;

    protected Response(final Request request) {
        this.requestId = request.getRequestId();
    }

    public long getRequestId() {
        return this.requestId;
    }

    public abstract void onClientArrival(Session session);
}
