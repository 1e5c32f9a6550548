/*
 * Base for server replies, adding a final client-side client id to GenericResponse. Each
 * constructor funnels into the first, taking the request id, session id and client id either
 * directly, from the request being answered, or from a connector context.
 */
package com.talbetor.bridge.msgs.common;

import com.talbetor.shellobjects.GenericConnectorContext;
import com.melrotia.abob.msgs.GenericResponse;

public abstract class ResponseFromServer
    extends GenericResponse
    implements HasClientId 
{
    
	private static final long serialVersionUID = 2984455232091491508L;
	
	private final long clientSideClientId;

    protected ResponseFromServer(long requestId, String connectionSessionId, long clientSideClientId) {
        super(requestId, connectionSessionId);
        this.clientSideClientId = clientSideClientId;
    }


    /**
     * Copies all three ids from the request, so the reply carries the same request id, session id
     * and client id as the request it answers.
     */
    protected ResponseFromServer(RequestFromConnector requestFromConnector) {
        this(requestFromConnector.getRequestId(), 
             requestFromConnector.getConnectionSessionId(), 
             requestFromConnector.getClientSideClientId());
    }


    /**
     * Used when no request object is at hand: the session id and client id come from the context
     * instead.
     */
    public ResponseFromServer(long requestId, GenericConnectorContext connectorContext) {
        this(requestId, 
            connectorContext.getClientContext().getConnectionSessionId(),
            connectorContext.getClientSideClientId());
    }


    @Override
    public long getClientSideClientId() {
        return clientSideClientId;
    }
}
