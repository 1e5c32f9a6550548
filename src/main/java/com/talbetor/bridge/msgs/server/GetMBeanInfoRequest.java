/*
 * Looks up the MBeanInfo for one ObjectName on the context's non-bridged connection and returns it
 * in a GetMBeanInfoResponse.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

import javax.management.ObjectName;

public final class GetMBeanInfoRequest
        extends RequestFromServer {
    private static final long serialVersionUID = 7697517245411914459L;
    /**
     * The MBean whose metadata is requested; it travels inside the serialized request.
     */
    private final ObjectName objectName;

    public GetMBeanInfoRequest(final ObjectName objectName) {
        this.objectName = objectName;
    }

    @Override
    public GetMBeanInfoResponse getResponseOnClient(final ClientBridgeConnection clientConnection,
                                                    final GenericConnector connector,
                                                    final JmxConnectionContext context) {
        final GetMBeanInfoResponse response = new GetMBeanInfoResponse(this);

        try {
            response.setMBeanInfo(context.getNonBridgedConnection().getMBeanInfo(this.objectName));
        } catch (Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }
}
