/*
 * Fetches the default domain name of the context's non-bridged connection and returns it in a
 * GetDefaultDomainResponse.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

public final class GetDefaultDomainRequest
        extends RequestFromServer {
    private static final long serialVersionUID = -3382906550519450818L;

    /**
     * Takes no parameters: the target depends only on the context given at execution.
     */
    public GetDefaultDomainRequest() {}

    @Override
    public GetDefaultDomainResponse getResponseOnClient(final ClientBridgeConnection clientConnection,
                                                        final GenericConnector connector,
                                                        final JmxConnectionContext context) {
        final GetDefaultDomainResponse response = new GetDefaultDomainResponse(this);

        try {
            response.setDomainName(context.getNonBridgedConnection().getDefaultDomain());
        } catch (Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }
}
