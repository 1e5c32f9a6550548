/*
 * Returns to the client the AttributeList produced by a SetAttributesRequest.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

import javax.management.AttributeList;

public final class SetAttributesResponse
        extends ResponseFromServer {

    private static final long serialVersionUID = 3709742344850329014L;

    /**
     * Null until setAttributeList runs, which SetAttributesRequest does only after a successful
     * call, so a null here goes with a stored remote exception.
     */
    private AttributeList     attributeList    = null;

    public SetAttributesResponse(SetAttributesRequest request) {
        super(request);
    }

    public AttributeList getAttributeList() {
        return this.attributeList;
    }

    public void setAttributeList(AttributeList attributeList) {
        this.attributeList = attributeList;
    }

}
