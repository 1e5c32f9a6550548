/*
 * Carries the array of strings built by GetRemoteJavaPidsRequest back to the requester.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

public final class GetRemoteJavaPidsResponse
        extends ResponseFromClient {
    private static final long serialVersionUID = 2917761866855019028L;
    /**
     * Stays null when the request failed before setPidDescs was called.
     */
    private String[] pidDescs = null;

    public GetRemoteJavaPidsResponse(final GetRemoteJavaPidsRequest request) {
        super(request);
    }

    public String[] getPidDescs() {
        return this.pidDescs;
    }

    public void setPidDescs(final String[] pidDescs) {
        this.pidDescs = pidDescs;
    }
}
