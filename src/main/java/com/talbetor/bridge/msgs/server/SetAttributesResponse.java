/*
 * The client's reply to a SetAttributesRequest. It echoes the request's ids through
 * ResponseFromClient and carries the AttributeList given to setAttributeList, which stays null
 * when unset.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

import javax.management.AttributeList;

public final class SetAttributesResponse
        extends ResponseFromClient {
    private static final long serialVersionUID = -3861161904220845042L;
    /**
     * Holds only the attributes actually set.
     */
    private AttributeList attributeList = null;

    public SetAttributesResponse(final SetAttributesRequest request) {
        super(request);
    }

    public AttributeList getAttributeList() {
        return this.attributeList;
    }

    public void setAttributeList(final AttributeList attributeList) {
        this.attributeList = attributeList;
    }
}
