/*
 * Carries the return value of an MBean operation invoked by InvokeRequest.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

import java.io.Serializable;

public final class InvokeResponse
    extends ResponseFromServer
{
    private static final long serialVersionUID = 6581336055501379492L;

    private Serializable object = null;

    public InvokeResponse(final InvokeRequest request)
    {
        super(request);
    }

    /**
     * Exposes the stored Serializable value as a plain Object. It stays null when the operation
     * failed.
     */
    public Object getObject()
    {
        return this.object;
    }

    public void setObject(final Serializable object)
    {
        this.object = object;
    }
}
