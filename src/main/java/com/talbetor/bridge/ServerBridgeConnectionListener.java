/*
 * Callback base for the server bridge, where all four hooks are empty, so a subclass overrides
 * only what it needs. ServerBridgeConnection calls onRequestReceived after each processed
 * connector message that has a context, onFailedResponse when the context is null,
 * onAuthenticateSuccess after a successful session authentication, and onDisconnect when that
 * session's channel later closes.
 */
package com.talbetor.bridge;

import com.talbetor.bridge.msgs.common.RequestFromConnector;
import com.talbetor.bridge.msgs.common.ResponseFromServer;
import com.talbetor.bridge.msgs.commonconnector.AuthenticateRequest;
import com.talbetor.bridge.msgs.commonconnector.AuthenticateResponse;
import com.talbetor.shellobjects.GenericConnectorContext;
import com.talbetor.shellobjects.GenericSession;
import com.melrotia.abob.common.ABOBEndpointListener;
import com.melrotia.abob.msgs.GenericRequest;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;

public abstract class ServerBridgeConnectionListener extends ABOBEndpointListener {

    public void onAuthenticateSuccess(GenericConnectorContext connectorContext, final MessageEvent event, final AuthenticateRequest request, final AuthenticateResponse response) {
    }

    public void onRequestReceived(final GenericConnectorContext connectorContext,
                                  final ChannelHandlerContext ctx,
                                  final MessageEvent event,
                                  final RequestFromConnector request,
                                  final ResponseFromServer response) {
    }

    public void onDisconnect(final GenericSession config, final MessageEvent event) {
    }

    public void onFailedResponse(final ChannelHandlerContext ctx,
                                 final MessageEvent event,
                                 final GenericRequest request) {
    }
}
