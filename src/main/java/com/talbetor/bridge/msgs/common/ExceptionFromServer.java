package com.talbetor.bridge.msgs.common;

import com.melrotia.abob.msgs.IsAnException;

/**
 * Sent by the server in place of the reply when handling a connector request failed.
 */
public final class ExceptionFromServer
    extends ResponseFromServer
    implements IsAnException
{

    private static final long serialVersionUID = -1858066311479263514L;

    private final Throwable exception;

    public ExceptionFromServer(long requestId, String connectionSessionId, long clientSideClientId, Throwable exception) {
        super(requestId, connectionSessionId, clientSideClientId);
        this.exception = exception;
    }

    @Override
    public Throwable getException() {
        return exception;
    }
}
