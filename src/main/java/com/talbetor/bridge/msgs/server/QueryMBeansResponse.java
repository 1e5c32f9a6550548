/*
 * The client's reply to a QueryMBeansRequest: it echoes the request's ids and carries the matching
 * ObjectInstance set, stored in a field named objectNames.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

import java.util.Set;

import javax.management.ObjectInstance;

public final class QueryMBeansResponse
        extends ResponseFromClient {
    private static final long serialVersionUID = 4473576883444774535L;
    /**
     * Holds the caller's Set reference itself, and null when setObjectNames was never called.
     */
    private Set<ObjectInstance> objectNames = null;

    public QueryMBeansResponse(final QueryMBeansRequest request) {
        super(request);
    }

    public Set<ObjectInstance> getObjectNames() {
        return this.objectNames;
    }

    public void setObjectNames(final Set<ObjectInstance> objectNames) {
        this.objectNames = objectNames;
    }
}
