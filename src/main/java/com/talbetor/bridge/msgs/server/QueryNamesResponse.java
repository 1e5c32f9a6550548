/*
 * The client's reply to a QueryNamesRequest: it echoes the request's ids through
 * ResponseFromClient and holds the matching ObjectName set given to setObjectNames.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

import java.util.Set;

import javax.management.ObjectName;

public final class QueryNamesResponse
        extends ResponseFromClient {
    private static final long serialVersionUID = -1635336649138343662L;
    /**
     * Stays null unless setObjectNames is called, which differs from an empty set with no matches.
     */
    private Set<ObjectName> objectNames = null;

    public QueryNamesResponse(final QueryNamesRequest request) {
        super(request);
    }

    public Set<ObjectName> getObjectNames() {
        return this.objectNames;
    }

    public void setObjectNames(final Set<ObjectName> objectNames) {
        this.objectNames = objectNames;
    }
}
