package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

/**
 * Carries no payload; only the remote exception, if any, matters.
 */
public final class RemoveNotificationListenerResponse
        extends ResponseFromClient {
    private static final long serialVersionUID = 8957416258846282970L;

    public RemoveNotificationListenerResponse(final RemoveNotificationListenerRequest request) {
        super(request);
    }
}
