/*
 * Answers a ConnectRequest. It copies the request's id through Response and takes the client
 * context from the request. On arrival at the client, it hands itself to the client handler, which
 * can then read the status and the context.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ClientContext;
import com.melrotia.dbms.shard.client.Session;

/**
 * Carries the client context the server made for the connection back to the client.
 */
public class ConnectResponse
        extends Response {
    private static final long serialVersionUID = 2975312958306441155L;

    public enum Status {
        Valid,
        Invalid
    }

    private final ClientContext clientContext;
    /**
     * Starts as Invalid, so a response sent without calling setStatus reports a failed connect.
     */
    private Status status = Status.Invalid;

    public static ConnectResponse newConnectResponse(final ConnectRequest connectRequest) {
        return new ConnectResponse(connectRequest);
    }

    private ConnectResponse(final ConnectRequest connectRequest) {
        super(connectRequest);
        this.clientContext = connectRequest.getClientContext();
    }

    public void setStatus(final Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return this.status;
    }

    public ClientContext getClientContext() {
        return this.clientContext;
    }

    @Override
    public void onClientArrival(final Session session) {
        // The client handler takes this whole response; the status is read from it there.
        session.getClientHandler().setConnectResponse(this);
    }
}
