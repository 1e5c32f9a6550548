/*
 * Asks the context's non-bridged connection whether one MBean is an instance of a named class and
 * returns the boolean in an IsInstanceOfResponse.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

import javax.management.ObjectName;

public final class IsInstanceOfRequest
        extends RequestFromServer {
    private static final long serialVersionUID = -1332168086326717305L;
    private final ObjectName objectName;
    /**
     * Passed unchanged to isInstanceOf.
     */
    private final String className;

    public IsInstanceOfRequest(final ObjectName objectName, final String className) {
        this.objectName = objectName;
        this.className = className;
    }

    @Override
    public IsInstanceOfResponse getResponseOnClient(final ClientBridgeConnection clientConnection,
                                                    final GenericConnector connector,
                                                    final JmxConnectionContext context) {
        final IsInstanceOfResponse response = new IsInstanceOfResponse(this);

        try {
            response.setInstanceOf(context.getNonBridgedConnection().isInstanceOf(objectName, className));
        } catch (Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }
}
