/*
 * Base for event listeners with empty connection hooks that subclasses override as needed. Each
 * instance takes the next id from a static counter shared by all subclasses, starting at 1.
 * Equality and hashing use only that id, so two distinct instances are never equal.
 */
package com.melrotia.abob.common;

import com.google.common.base.Objects;

import java.util.EventListener;
import java.util.concurrent.atomic.AtomicLong;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;

public abstract class ABOBEndpointListener
        implements EventListener {

    private static final AtomicLong idCounter = new AtomicLong(0);

    private final long listenerId = idCounter.incrementAndGet();

    public long getListenerId() {
        return this.listenerId;
    }

    public void onConnectionOpened(ChannelHandlerContext ctx, ChannelStateEvent event) {
    }

    /**
     * HandlerListener.onConnectionDisconnected calls this hook.
     */
    public void onConnectionDisconnect(ChannelHandlerContext ctx, ChannelStateEvent event) {
    }

    public void onConnectionClosed(ChannelHandlerContext ctx, ChannelStateEvent event) {
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.getListenerId());
    }

    @Override
    public boolean equals(final Object obj) {
        return ((obj != null) && (obj instanceof ABOBEndpointListener)
                && this.getListenerId() == ((ABOBEndpointListener) obj)
                .getListenerId());
    }

}
