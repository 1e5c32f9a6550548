package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

/**
 * Carries no payload; only the remote exception, if any, matters.
 */
public final class SetAttributeResponse
        extends ResponseFromClient {
    private static final long serialVersionUID = -1937046927818833340L;

    public SetAttributeResponse(final SetAttributeRequest request) {
        super(request);
    }
}
