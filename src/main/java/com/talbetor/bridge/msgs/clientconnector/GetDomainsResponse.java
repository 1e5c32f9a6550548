/*
 * The server's reply to a connector's GetDomainsRequest, built from that request and filled in
 * later through setDomains.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

public final class GetDomainsResponse
    extends ResponseFromServer
{
    private static final long serialVersionUID = -4412297158846602358L;

    /**
     * Null when the lookup failed.
     */
    private String[] domains = null;

    public GetDomainsResponse(final GetDomainsRequest request)
    {
        super(request);
    }

    public String[] getDomains()
    {
        return this.domains;
    }

    /**
     * Stores the given array reference itself; if this is never called the field stays null, which
     * reads as a failed lookup.
     */
    public void setDomains(final String[] domains)
    {
        this.domains = domains;
    }
}
