/*
 * The client's reply to an InvokeRequest: it echoes the request's ids through ResponseFromClient,
 * and setObject adds the operation's result, which must be Serializable.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

import java.io.Serializable;

public final class InvokeResponse
        extends ResponseFromClient {
    private static final long serialVersionUID = -1205302557641811361L;
    /**
     * Null when the operation returns nothing or the request failed.
     */
    private Serializable object = null;

    public InvokeResponse(final InvokeRequest request) {
        super(request);
    }

    public Serializable getObject() {
        return this.object;
    }

    public void setObject(final Serializable object) {
        this.object = object;
    }
}
