/*
 * Carries the MBean count back to the client.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

public final class GetMBeanCountResponse
    extends ResponseFromServer
{
    private static final long serialVersionUID = -8944609001456551876L;

    /**
     * Zero means either an empty server or a failed call. Only the remote exception on the
     * response tells the two apart.
     */
    private int count = 0;

    public GetMBeanCountResponse(final GetMBeanCountRequest request)
    {
        super(request);
    }

    public int getCount()
    {
        return this.count;
    }

    public void setCount(final int count)
    {
        this.count = count;
    }
}
