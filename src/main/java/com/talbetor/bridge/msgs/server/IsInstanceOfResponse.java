package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

public final class IsInstanceOfResponse
        extends ResponseFromClient {
    private static final long serialVersionUID = -3026755009155901438L;
    /**
     * False both for a non-match and for a failed request; check the remote exception.
     */
    private boolean instanceOf = false;

    public IsInstanceOfResponse(final IsInstanceOfRequest request) {
        super(request);
    }

    public boolean isInstanceOf() {
        return this.instanceOf;
    }

    public void setInstanceOf(final boolean instanceOf) {
        this.instanceOf = instanceOf;
    }
}
