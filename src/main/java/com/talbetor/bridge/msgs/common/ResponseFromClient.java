/*
 * Base for client replies to server requests, storing the three ids a reply carries. Subclasses
 * either pass the ids directly or build from the RequestFromServer they answer, so the reply keeps
 * that request's ids.
 */
package com.talbetor.bridge.msgs.common;

import com.melrotia.abob.msgs.GenericResponse;

/**
 * Client reply carrying the request id, session id and client-side id, fixed at construction.
 */
public abstract class ResponseFromClient
    extends GenericResponse
    implements HasClientId
{

    private static final long serialVersionUID = -3164052711943806427L;

    private final long clientSideClientId;

    protected ResponseFromClient(long requestId, String connectionSessionId, long clientSideClientId) {
        super(requestId, connectionSessionId);
        this.clientSideClientId = clientSideClientId;
    }


    /**
     * Copies all three ids from the request, so a subclass answering it needs only that request to
     * construct.
     */
    protected ResponseFromClient(RequestFromServer requestFromServer) {
        this(requestFromServer.getRequestId(),
             requestFromServer.getConnectionSessionId(),
             requestFromServer.getClientSideClientId());
    }


    @Override
    public long getClientSideClientId() {
        return clientSideClientId;
    }
}
