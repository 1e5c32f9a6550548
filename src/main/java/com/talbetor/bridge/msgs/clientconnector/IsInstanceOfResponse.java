/*
 * Carries the boolean result of an isInstanceOf check back to the client.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

public final class IsInstanceOfResponse
    extends ResponseFromServer
{
    private static final long serialVersionUID = 6581336055501379492L;

    /**
     * False either for a real "no" or after a failure. The remote exception on the response
     * distinguishes the two.
     */
    private boolean instanceOf = false;

    public IsInstanceOfResponse(final IsInstanceOfRequest request)
    {
        super(request);
    }

    public boolean isInstanceOf()
    {
        return this.instanceOf;
    }

    public void setInstanceOf(final boolean instanceOf)
    {
        this.instanceOf = instanceOf;
    }
}
