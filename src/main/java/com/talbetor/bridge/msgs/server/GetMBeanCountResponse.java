package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

public final class GetMBeanCountResponse
        extends ResponseFromClient {
    private static final long serialVersionUID = -2689505762437363927L;
    /**
     * Zero both for an empty server and for a failed request; check the remote exception.
     */
    private int mbeanCount = 0;

    public GetMBeanCountResponse(final GetMBeanCountRequest request) {
        super(request);
    }

    public int getMBeanCount() {
        return this.mbeanCount;
    }

    public void setMBeanCount(final int mbeanCount) {
        this.mbeanCount = mbeanCount;
    }
}
