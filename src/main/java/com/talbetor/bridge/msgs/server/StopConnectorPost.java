/*
 * A server-sent instruction telling the client to close the connector the post arrived on; it
 * carries no data and hands that connector straight to the client connection.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.ObjectBridgeException;

public final class StopConnectorPost extends RequestFromServer implements GenericPost {

    private static final long serialVersionUID = -8851867088437880732L;

    public StopConnectorPost() {
    }

    public void executePostOnClient(final ClientBridgeConnection clientConnection,
                                    final GenericConnector connector,
                                    final JmxConnectionContext context)
            throws ObjectBridgeException {
        // The connector argument, not a stored id, selects what is closed, so the routing of the
        // post decides the target.
        clientConnection.closeConnector(connector);
    }
}
