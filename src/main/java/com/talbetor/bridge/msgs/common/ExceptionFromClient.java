package com.talbetor.bridge.msgs.common;

import com.melrotia.abob.msgs.IsAnException;

/**
 * Sent by the client in place of the reply when handling a server request failed.
 */
public final class ExceptionFromClient
    extends ResponseFromClient
    implements IsAnException
{

    private static final long serialVersionUID = 5386427519823176203L;

    private final Throwable exception;

    public ExceptionFromClient(long requestId, String connectionSessionId, long clientSideClientId, Throwable exception) {
        super(requestId, connectionSessionId, clientSideClientId);
        this.exception = exception;
    }

    @Override
    public Throwable getException() {
        return exception;
    }
}
