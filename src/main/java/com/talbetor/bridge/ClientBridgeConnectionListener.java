/*
 * Base listener for client bridge events, adding authentication results, server responses and
 * exceptions, and server requests to the endpoint listener it extends; each of these methods is an
 * empty default, so a subclass overrides only the events it needs.
 */
package com.talbetor.bridge;

import com.talbetor.bridge.msgs.common.ExceptionFromServer;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.bridge.msgs.common.ResponseFromClient;
import com.talbetor.bridge.msgs.common.ResponseFromServer;
import com.talbetor.bridge.msgs.commonconnector.AuthenticateResponse;
import com.melrotia.abob.common.ABOBEndpointListener;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;

public abstract class ClientBridgeConnectionListener extends ABOBEndpointListener {

    public void onAuthenticateSuccess(ChannelHandlerContext ctx, MessageEvent event, AuthenticateResponse response) {
    }

    public void onAuthenticateFailure(ChannelHandlerContext ctx, MessageEvent event, AuthenticateResponse response) {
    }

    public void onResponseReceived(ChannelHandlerContext ctx, MessageEvent event, ResponseFromServer response) {
    }

    public void onExceptionReceived(ChannelHandlerContext ctx, MessageEvent event, ExceptionFromServer response) {
    }

    /**
     * Called after the client has handled the request, with the response it built; for a post that
     * response was not written back.
     */
    public void onRequestReceived(ChannelHandlerContext ctx, MessageEvent event, GenericConnector connector, RequestFromServer request, ResponseFromClient response) {
    }

}
