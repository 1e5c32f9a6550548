/*
 * Carries the AttributeList read by GetAttributesRequest back to the client.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

import javax.management.AttributeList;

public final class GetAttributesResponse
    extends ResponseFromServer
{
    private static final long serialVersionUID = -6827420724505468395L;

    /**
     * Stays null when the read failed; the remote exception on the response then holds the result.
     */
    private AttributeList attributeList = null;

    public GetAttributesResponse(final GetAttributesRequest request)
    {
        super(request);
    }

    public AttributeList getAttributeList()
    {
        return this.attributeList;
    }

    public void setAttributeList(final AttributeList attributes)
    {
        this.attributeList = attributes;
    }
}
