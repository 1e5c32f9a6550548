/*
 * Opens a client's session on the server. ServerHandler builds a fresh client context for this
 * request before it runs; on arrival the request registers that context with the handler and
 * answers with a ConnectResponse marked Valid.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ClientContext;

public class ConnectRequest
        extends Request {

    private static final long serialVersionUID = -5086517596007925701L;
    final String username;
    final String password;

    public static ConnectRequest newConnectRequest(final String username, final String password) {
        return new ConnectRequest(username, password);
    }

    private ConnectRequest(final String username, final String password) {
        // No client context exists when this is built; ServerHandler creates one and passes it in
        // through setServerContext.
        super(null);
        this.username = username;
        this.password = password;
    }

    @Override
    public Class<? extends Response> getResponseClass() {
        return ConnectResponse.class;
    }

    @Override
    public Response onServerArrival() {
        // Registering here lets later lookups find this context by id through findClientContext.
        getServerHandler().addClientContext(getClientContext());
        final ConnectResponse connectResponse = ConnectResponse.newConnectResponse(this);
        connectResponse.setStatus(ConnectResponse.Status.Valid);
        return connectResponse;
    }

    /**
     * ServerHandler stores the result as the IoSession attribute that every later request on that
     * connection reads.
     */
    public static ClientContext newClientContext() {
        return ClientContext.newClientContext();
    }
}
