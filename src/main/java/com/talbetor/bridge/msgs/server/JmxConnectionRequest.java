/*
 * Base for requests tied to one bridged JMX connection: the connection object is kept only
 * locally, while its id is copied into a field that travels when the request is serialized.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.BridgedConnection;
import com.talbetor.bridge.msgs.common.RequestFromServer;

public abstract class JmxConnectionRequest extends RequestFromServer {

    private static final long serialVersionUID = -1733003184259579693L;

    private transient BridgedConnection bridgedConnection = null;
    private long bridgedJmxConnectionId = -1;

    protected BridgedConnection getBridgedConnection() {
        return this.bridgedConnection;
    }

    /**
     * The id is derived from the connection just stored, so a null argument fails here with
     * NullPointerException; until this runs the id stays at -1.
     */
    protected void setBridgedConnection(final BridgedConnection bridgedConnection) {
        this.bridgedConnection = bridgedConnection;
        this.bridgedJmxConnectionId = this.getBridgedConnection().getJmxConnectionId();
    }

    public long getBridgedJmxConnectionId() {
        return this.bridgedJmxConnectionId;
    }
}
