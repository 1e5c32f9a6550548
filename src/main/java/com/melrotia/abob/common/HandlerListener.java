/*
 * Receives events from ABOBEndpointHandler and fans connection events out to a list of
 * ABOBEndpointListener objects in list order. Subclasses must supply request handling and may
 * override response handling, which does nothing here. Exceptions are logged except for connect
 * failures and null causes, and the channel is closed in all cases.
 */
package com.melrotia.abob.common;

import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.abob.msgs.GenericResponse;

import java.net.ConnectException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;

public abstract class HandlerListener<T extends ABOBEndpointListener> {
    private static final Log logger = LogFactory.getLog(HandlerListener.class);

    private final List<T> listeners;

    protected HandlerListener(final List<T> listeners) {
        // The list is kept as given, not copied, so the caller's later changes to it are seen by
        // the loops below.
        this.listeners = listeners;
    }

    public void onConnectionOpened(final ChannelHandlerContext ctx,
                                   final ChannelStateEvent event) {
        for (final ABOBEndpointListener listener : this.getListeners()) {
            listener.onConnectionOpened(ctx, event);
        }
    }

    public void onConnectionDisconnected(final ChannelHandlerContext ctx,
                                         final ChannelStateEvent event) {
        for (final ABOBEndpointListener listener : this.getListeners()) {
            listener.onConnectionDisconnect(ctx, event);
        }
    }

    public void onConnectionClosed(final ChannelHandlerContext ctx,
                                   final ChannelStateEvent event) {
        for (final ABOBEndpointListener listener : this.getListeners()) {
            listener.onConnectionClosed(ctx, event);
        }
    }

    public abstract void onRequestReceived(final ChannelHandlerContext ctx,
                                           final MessageEvent event,
                                           final GenericRequest request);

    /**
     * By the time this runs, the handler has already handed the response to any waiting
     * ResponseFuture.
     */
    public void onResponseReceived(final ABOBEndPoint bridgeEndPoint,
                                   final ChannelHandlerContext ctx,
                                   final MessageEvent event,
                                   final GenericResponse response) {
    }

    public void onExceptionCaught(final ChannelHandlerContext ctx,
                                  final ExceptionEvent event) {
        if ((event.getCause() != null) && !(event.getCause() instanceof ConnectException))
            logger.error("Unexpected exception: " + event.getCause());

        // Closing a connected channel makes Netty raise the disconnect and close events, which
        // cancel pending requests.
        event.getChannel().close();
    }

    protected List<T> getListeners() {
        return this.listeners;
    }

}
