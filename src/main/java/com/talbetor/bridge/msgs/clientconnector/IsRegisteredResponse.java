/*
 * Carries the registration check result back to the client.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

public final class IsRegisteredResponse
    extends ResponseFromServer
{
    private static final long serialVersionUID = -431776584797991574L;

    /**
     * False means either not registered or a failed check. Only the remote exception separates the
     * two.
     */
    private boolean registered = false;

    public IsRegisteredResponse(final IsRegisteredRequest request)
    {
        super(request);
    }

    public boolean isRegistered()
    {
        return this.registered;
    }

    public void setRegistered(boolean registered)
    {
        this.registered = registered;
    }
}
