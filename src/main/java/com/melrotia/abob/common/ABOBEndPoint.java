/*
 * Shared base for both connection ends: it pairs blocking requests with responses through a
 * concurrent map keyed by request id. writeRequest registers a ResponseFuture before writing, the
 * pipeline handler removes and completes it when a response with that id arrives, and
 * cancellAllRequests removes and releases every entry on disconnect. Posts skip the map.
 */
package com.melrotia.abob.common;

import com.google.common.collect.Maps;
import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.abob.msgs.GenericResponse;
import com.melrotia.abob.msgs.IsAnException;

import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;

public abstract class ABOBEndPoint {
    private static final Log logger = LogFactory.getLog(ABOBEndPoint.class);

    /**
     * Holds only requests still awaiting a response; an entry leaves by response or cancellation,
     * whichever removes it first.
     */
    private ConcurrentMap<Long, ResponseFuture> responseFutureMap = Maps.newConcurrentMap();

    private final HandlerListener listener;

    protected ABOBEndPoint(final HandlerListener listener) {
        this.listener = listener;
    }

    public HandlerListener getListener() {
        return this.listener;
    }

    /**
     * Posts are written and answered with null at once. Other requests are registered and timed
     * before the write, so a fast reply already finds its future; the caller then blocks.
     */
    public GenericResponse writeRequest(final Channel channel, final GenericRequest request)
            throws ObjectBridgeException {

        // Handle post requests
        if (request.isAPost()) {
            channel.write(request);
            return null;
        }
        // Handle blocking calls that wait for responses

        final ResponseFuture responseFuture = new ResponseFuture(request);

        // Add the future to the response map
        this.addResponse(request.getRequestId(), responseFuture);

        // Assign time to gather timing information
        responseFuture.assignRequestWriteTime();

        // Non-blocking write that returns immediately
        final ChannelFuture writeFuture = channel.write(request);
        // Add the future to the ResponseFuture object
        responseFuture.setWriteFuture(writeFuture);

        // Blocks until response is returned
        final GenericResponse response = responseFuture.getResponse();
        // A future released by cancelRequest never had a response stored, so a request cancelled
        // on disconnect lands here.
        if (response == null)
            throw new ObjectBridgeException(request + " request failed with null response.");

        // An exception-carrying response is checked first, then an ordinary response flagged with
        // a remote exception; both keep the original throwable in the thrown exception.
        if (response instanceof IsAnException) {
            final String msg = ((IsAnException) response).getException().getMessage();
            throw new ObjectBridgeException(String.format("%s request failed. [%s]", request, msg),
                    ((IsAnException) response).getException());
        }

        if (response.hadException()) {
            final String msg = response.getRemoteException().getMessage();
            throw new ObjectBridgeException(String.format("%s request failed. [%s]", request, msg),
                    response.getRemoteException());
        }

        return response;
    }

    private void addResponse(final long requestId, final ResponseFuture responseFuture) {
        this.getResponseFutureMap().put(requestId, responseFuture);
    }

    // This is called by ABOBEndpointHandler to track returning objects
    public ResponseFuture removeResponse(final long requestId) {
        return this.getResponseFutureMap().remove(requestId);
    }

    /**
     * Each id is removed before its future is cancelled; a null result is skipped because a
     * concurrently arriving response may have removed it first.
     */
    public void cancellAllRequests() {
        for (final Long requestId : this.getResponseFutureMap().keySet()) {
            final ResponseFuture future = this.removeResponse(requestId);
            if (future != null)
                future.cancelRequest();
        }
    }

    private ConcurrentMap<Long, ResponseFuture> getResponseFutureMap() {
        return this.responseFutureMap;
    }
}
