/*
 * The client's reply to a server's GetAttributeRequest. ResponseFromClient copies the request,
 * session and client-side ids from the request, and setObject adds the attribute value, which must
 * be Serializable.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

import java.io.Serializable;

public final class GetAttributeResponse
        extends ResponseFromClient {
    private static final long serialVersionUID = 8111747545761827471L;
    /**
     * Null when the attribute value is null or the request failed.
     */
    private Serializable object = null;

    public GetAttributeResponse(final GetAttributeRequest request) {
        super(request);
    }

    public Serializable getObject() {
        return this.object;
    }

    public void setObject(final Serializable object) {
        this.object = object;
    }
}
