/*
 * The client's reply to a server's GetDomainsRequest: it echoes the request's ids and carries the
 * array given to setDomains, which stays null if that is never called.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

public final class GetDomainsResponse
        extends ResponseFromClient {
    private static final long serialVersionUID = -4438069049332249536L;
    private String[] domains = null;

    public GetDomainsResponse(final GetDomainsRequest request) {
        super(request);
    }

    public String[] getDomains() {
        return this.domains;
    }

    public void setDomains(final String[] domains) {
        this.domains = domains;
    }
}
