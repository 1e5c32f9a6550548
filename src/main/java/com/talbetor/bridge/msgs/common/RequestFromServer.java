/*
 * Base for requests the server sends to a client, the mirror of RequestFromConnector. Subclasses
 * override getResponseOnClient to answer, or executePostOnClient for a one-way post, and each
 * default throws InternalError when it is not overridden. The hooks receive the client bridge
 * connection, the client connector and the JMX connection context.
 */
package com.talbetor.bridge.msgs.common;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.melrotia.abob.msgs.GenericRequest;

public abstract class RequestFromServer
        extends GenericRequest
        implements HasClientId {

    private static final long serialVersionUID = -4807972717240841040L;
    
    /**
     * Stays -1 until setClientSideClientId assigns it; this is the value HasClientId exposes
     * through getClientSideClientId.
     */
    private long clientSideClientId = -1;

    public ResponseFromClient getResponseOnClient(ClientBridgeConnection clientConnection,
                                                  GenericConnector clientConnector,
                                                  JmxConnectionContext context) {
        throw new InternalError(String.format("Invalid call to %s.getResponseOnClient()",
                                              this.getClass().getSimpleName()));
    }

    public void executePostOnClient(ClientBridgeConnection clientConnection,
                                    GenericConnector clientConnector,
                                    JmxConnectionContext context) 
    throws Exception {
        
        throw new InternalError(String.format("Invalid call to %s.executePostOnClient()",
                                              this.getClass().getSimpleName()));
    }

    @Override
    public long getClientSideClientId() {
        return clientSideClientId;
    }

    public void setClientSideClientId(long clientSideClientId) {
        this.clientSideClientId = clientSideClientId;
    }
}
