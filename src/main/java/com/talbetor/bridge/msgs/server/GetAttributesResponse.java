/*
 * The client's reply to a GetAttributesRequest: it echoes the request's ids through
 * ResponseFromClient and carries the AttributeList given to setAttributeList.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

import javax.management.AttributeList;

public final class GetAttributesResponse
        extends ResponseFromClient {
    private static final long serialVersionUID = -1870652142152995377L;
    /**
     * Null until setAttributeList is called.
     */
    private AttributeList attributeList = null;

    public GetAttributesResponse(final GetAttributesRequest request) {
        super(request);
    }

    public AttributeList getAttributeList() {
        return this.attributeList;
    }

    public void setAttributeList(final AttributeList attributeList) {
        this.attributeList = attributeList;
    }
}
