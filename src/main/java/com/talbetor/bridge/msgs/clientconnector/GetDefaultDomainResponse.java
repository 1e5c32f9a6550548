/*
 * Carries the default domain string back to the client.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

public final class GetDefaultDomainResponse
    extends ResponseFromServer
{
    private static final long serialVersionUID = -8944609001456551876L;

    /**
     * Null until setDefaultDomain runs, which happens only when the JMX call succeeds.
     */
    private String defaultDomain = null;

    public GetDefaultDomainResponse(final GetDefaultDomainRequest request)
    {
        super(request);
    }

    public String getDefaultDomain()
    {
        return this.defaultDomain;
    }

    public void setDefaultDomain(final String defaultDomain)
    {
        this.defaultDomain = defaultDomain;
    }
}
