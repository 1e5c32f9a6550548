package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

public final class IsRegisteredResponse
        extends ResponseFromClient {
    private static final long serialVersionUID = -8188913120391838395L;
    /**
     * False both for an unregistered name and for a failed request; check the remote exception.
     */
    private boolean registered = false;

    public IsRegisteredResponse(final IsRegisteredRequest request) {
        super(request);
    }

    public boolean isRegistered() {
        return this.registered;
    }

    public void setRegistered(final boolean registered) {
        this.registered = registered;
    }
}
