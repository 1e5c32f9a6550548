/*
 * The client's reply to a GetObjectInstanceRequest. The ids are copied from the request at
 * construction and the ObjectInstance is added afterwards through setObjectInstance; it stays null
 * if that call is skipped.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

import javax.management.ObjectInstance;

public final class GetObjectInstanceResponse
        extends ResponseFromClient {
    private static final long serialVersionUID = -2510210074863143421L;
    private ObjectInstance objectInstance = null;

    public GetObjectInstanceResponse(final GetObjectInstanceRequest request) {
        super(request);
    }

    public ObjectInstance getObjectInstance() {
        return this.objectInstance;
    }

    public void setObjectInstance(final ObjectInstance objectInstance) {
        this.objectInstance = objectInstance;
    }
}
