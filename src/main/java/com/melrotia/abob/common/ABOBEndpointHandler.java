/*
 * Netty upstream handler for both ends: it forwards connection and exception events to the
 * endpoint's HandlerListener, counts every received message and routes decoded objects by type.
 * Requests go straight to the listener; responses first complete the matching pending
 * ResponseFuture held by the endpoint, then reach the listener; anything else is logged. On
 * disconnect it cancels every pending request before notifying listeners.
 */
package com.melrotia.abob.common;

import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.abob.msgs.GenericResponse;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelState;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

public abstract class ABOBEndpointHandler
        extends SimpleChannelUpstreamHandler {
    private static final Log logger = LogFactory.getLog(ABOBEndpointHandler.class);

    /**
     * Counts every message received, including unexpected types that are only logged.
     */
    private final AtomicLong transferredMessages = new AtomicLong();
    private final ABOBEndPoint bridgeEndPoint;

    protected ABOBEndpointHandler(final ABOBEndPoint bridgeEndPoint) {
        this.bridgeEndPoint = bridgeEndPoint;
    }

    private ABOBEndPoint getBridgeEndPoint() {
        return this.bridgeEndPoint;
    }

    protected AtomicLong getTransferredMessages() {
        return this.transferredMessages;
    }

    /**
     * Fetched from the endpoint on each call rather than cached.
     */
    protected HandlerListener getListener() {
        return this.getBridgeEndPoint().getListener();
    }

    @Override
    public void channelConnected(final ChannelHandlerContext ctx,
                                 final ChannelStateEvent event) {
        getListener().onConnectionOpened(ctx, event);
    }

    @Override
    public void channelClosed(final ChannelHandlerContext ctx,
                              final ChannelStateEvent event) {
        getListener().onConnectionClosed(ctx, event);
    }

    @Override
    public void channelDisconnected(final ChannelHandlerContext ctx,
                                    final ChannelStateEvent event) {
        // Clear any dangling callers as channel has already closed.
        final ABOBEndPoint endPoint = this.getBridgeEndPoint();
        // Runs before listener notification; an override of this method that skips super leaves
        // callers in writeRequest blocked.
        endPoint.cancellAllRequests();

        getListener().onConnectionDisconnected(ctx, event);
    }

    @Override
    public void handleUpstream(final ChannelHandlerContext ctx,
                               final ChannelEvent event)
            throws Exception {
        if (event instanceof ChannelStateEvent) {
            if (((ChannelStateEvent) event).getState() != ChannelState.INTEREST_OPS) {
                // State change events
            }
        }
        // Every event must reach super, which dispatches to channelConnected, messageReceived and
        // the other methods here.
        super.handleUpstream(ctx, event);
    }

    @Override
    public void messageReceived(final ChannelHandlerContext ctx,
                                final MessageEvent event) {

        getTransferredMessages().incrementAndGet();

        final Object obj = event.getMessage();
        if (obj instanceof GenericRequest) {
            getListener().onRequestReceived(ctx, event, (GenericRequest) obj);
        } else if (obj instanceof GenericResponse) {
            final GenericResponse response = (GenericResponse) obj;

            final ABOBEndPoint endPoint = getBridgeEndPoint();
            // Removing before completing means only one of this path and cancellation gets the
            // future; an id with no pending entry is skipped, yet listeners still see the
            // response.
            final ResponseFuture future = endPoint.removeResponse(response.getRequestId());
            if (future != null)
                future.setResponse(response);

            getListener().onResponseReceived(endPoint, ctx, event, response);
        } else {
            logger.error("Received unexpected message " + event.getMessage());
        }
    }

    @Override
    public void exceptionCaught(final ChannelHandlerContext ctx,
                                final ExceptionEvent event) {
        // The default HandlerListener implementation logs and closes the channel.
        getListener().onExceptionCaught(ctx, event);
    }

}
