package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

/**
 * Carries no payload; only the remote exception, if any, matters.
 */
public final class RemoveMBeanListenerResponse
        extends ResponseFromClient {
    private static final long serialVersionUID = -8361586165110966692L;

    public RemoveMBeanListenerResponse(final RemoveMBeanListenerRequest request) {
        super(request);
    }
}
