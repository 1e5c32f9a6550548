/*
 * Asks the context's non-bridged connection for its MBean count and returns the number in a
 * GetMBeanCountResponse.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

public final class GetMBeanCountRequest
        extends RequestFromServer {
    private static final long serialVersionUID = 436568941637234910L;

    /**
     * Carries no fields, so what is counted depends only on the connection in the context.
     */
    public GetMBeanCountRequest() {}

    @Override
    public GetMBeanCountResponse getResponseOnClient(final ClientBridgeConnection clientConnection,
                                                     final GenericConnector connector,
                                                     final JmxConnectionContext context) {
        final GetMBeanCountResponse response = new GetMBeanCountResponse(this);

        try {
            response.setMBeanCount(context.getNonBridgedConnection().getMBeanCount());
        } catch (Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }
}
