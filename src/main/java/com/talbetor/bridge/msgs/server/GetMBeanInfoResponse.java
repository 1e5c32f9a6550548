/*
 * The client's reply to a GetMBeanInfoRequest: it echoes the request's ids through
 * ResponseFromClient and holds the MBeanInfo passed to setMBeanInfo, or null if none is passed.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

import javax.management.MBeanInfo;

public final class GetMBeanInfoResponse
        extends ResponseFromClient {
    private static final long serialVersionUID = -4477472631634561249L;
    private MBeanInfo mbeanInfo = null;

    public GetMBeanInfoResponse(final GetMBeanInfoRequest request) {
        super(request);
    }

    public MBeanInfo getMBeanInfo() {
        return this.mbeanInfo;
    }

    public void setMBeanInfo(final MBeanInfo mbeanInfo) {
        this.mbeanInfo = mbeanInfo;
    }
}
