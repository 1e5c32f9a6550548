/*
 * Carries the single attribute value read by GetAttributeRequest back to the client.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

import java.io.Serializable;

public final class GetAttributeResponse
    extends ResponseFromServer
{
    private static final long serialVersionUID = -431776584797991574L;

    /**
     * Only set on success. After a failed read, the remote exception on the response is the
     * meaningful result.
     */
    private Serializable object = false;

    public GetAttributeResponse(final GetAttributeRequest request)
    {
        super(request);
    }

    public Serializable getObject()
    {
        return this.object;
    }

    public void setObject(final Serializable object)
    {
        this.object = object;
    }
}
