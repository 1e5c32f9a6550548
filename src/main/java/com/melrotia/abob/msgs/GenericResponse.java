/*
 * Base for serializable reply messages. A reply copies the request id and connection session id
 * from its request, or takes them as values, so the receiver can match it to the waiting request.
 * A failure on the remote side travels in a Throwable field, and timing values may be attached
 * after construction.
 */
package com.melrotia.abob.msgs;

import com.melrotia.abob.common.RequestTimingValues;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("ALL")
public abstract class GenericResponse
        implements Serializable {
    private static final long serialVersionUID = -6744048280723187166L;

    /**
     * Static, so it is not part of the serialized form.
     */
    private static final Log logger = LogFactory.getLog(GenericResponse.class);

    private final long requestId;
    private final String connectionSessionId;

    /**
     * Null means the request succeeded; hadException tests exactly this.
     */
    private Throwable remoteException;

    /**
     * Null until setTimingValues is called.
     */
    private RequestTimingValues timingValues = null;

    protected GenericResponse(final GenericRequest req) {
        this.requestId = req.getRequestId();
        this.connectionSessionId = req.getConnectionSessionId();
    }

    protected GenericResponse(final long requestId, final String connectionSessionId) {
        this.requestId = requestId;
        this.connectionSessionId = connectionSessionId;
    }

    public long getRequestId() {
        return this.requestId;
    }

    public String getConnectionSessionId() {
        return this.connectionSessionId;
    }

    public Throwable getRemoteException() {
        return this.remoteException;
    }

    public void setRemoteException(final Throwable remoteException) {
        this.remoteException = remoteException;
    }

    public boolean hadException() {
        return (getRemoteException() != null);
    }

    public String toString() {
        return getClass().getSimpleName();
    }

    public RequestTimingValues getTimingValues() {
        return this.timingValues;
    }

    public void setTimingValues(final RequestTimingValues timingValues) {
        this.timingValues = timingValues;
    }
}
