/*
 * Fetches the MBean domains from the context's non-bridged connection and returns them in a
 * GetDomainsResponse.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

public final class GetDomainsRequest
        extends RequestFromServer {
    private static final long serialVersionUID = -8825172204425284400L;

    public GetDomainsRequest() {}

    @Override
    public GetDomainsResponse getResponseOnClient(final ClientBridgeConnection clientConnection,
                                                  final GenericConnector connector,
                                                  final JmxConnectionContext context) {
        final GetDomainsResponse response = new GetDomainsResponse(this);

        try {
            response.setDomains(context.getNonBridgedConnection().getDomains());
        } catch (Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }
}
