/*
 * Payload-free acknowledgement of a SetAttributeRequest; the superclass copies the request's ids
 * so the reply matches it.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

public final class SetAttributeResponse
        extends ResponseFromServer {

    private static final long serialVersionUID = 1667676749033180960L;

    public SetAttributeResponse(SetAttributeRequest request) {
        super(request);
    }
}
