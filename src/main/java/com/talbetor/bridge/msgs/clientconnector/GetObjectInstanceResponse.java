/*
 * Carries the ObjectInstance resolved by GetObjectInstanceRequest back to the client.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

import javax.management.ObjectInstance;

public final class GetObjectInstanceResponse
    extends ResponseFromServer
{
    private static final long serialVersionUID = -431776584797991574L;

    /**
     * Null when the lookup failed; the response's remote exception then describes why.
     */
    private ObjectInstance objectInstance = null;

    public GetObjectInstanceResponse(final GetObjectInstanceRequest request)
    {
        super(request);
    }

    public ObjectInstance getObjectInstance()
    {
        return this.objectInstance;
    }

    public void setObjectInstance(final ObjectInstance objectInstance)
    {
        this.objectInstance = objectInstance;
    }
}
