/*
 * The client's reply to a GetDefaultDomainRequest: it echoes the request's ids and carries the
 * domain name; that name stays null unless setDomainName is called.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

public final class GetDefaultDomainResponse
        extends ResponseFromClient {
    private static final long serialVersionUID = -5510894575826429048L;
    private String domainName = null;

    public GetDefaultDomainResponse(final GetDefaultDomainRequest request) {
        super(request);
    }

    public String getDomainName() {
        return this.domainName;
    }

    public void setDomainName(final String domainName) {
        this.domainName = domainName;
    }
}
