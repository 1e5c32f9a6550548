/*
 * Carries the MBeanInfo of one MBean back to the client.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

import javax.management.MBeanInfo;

public final class GetMBeanInfoResponse
    extends ResponseFromServer
{
    private static final long serialVersionUID = 6581336055501379492L;

    /**
     * Null until setMBeanInfo runs, which happens only after a successful lookup.
     */
    private MBeanInfo mbeanInfo = null;

    public GetMBeanInfoResponse(final GetMBeanInfoRequest request)
    {
        super(request);
    }

    public MBeanInfo getMBeanInfo()
    {
        return this.mbeanInfo;
    }

    public void setMBeanInfo(final MBeanInfo mbeanInfo)
    {
        this.mbeanInfo = mbeanInfo;
    }
}
