/*
 * Connector session to a server group with no JMX side, so shutdown has nothing to release. Its
 * authentication request is an AuthenticateSessionRequest built from the bridge version,
 * client-side id, group, client name and token.
 */
package com.talbetor.bridge;

import com.talbetor.bridge.msgs.commonconnector.AuthenticateRequest;
import com.talbetor.bridge.msgs.commonconnector.AuthenticateSessionRequest;

@SuppressWarnings("UnusedDeclaration")
public class Session extends GenericConnector {
    public Session(final String serverGroup, final String serverName, final String authToken) {
        // Passes false for the dynamic flag that ServerConnector takes as a constructor argument.
        super(serverGroup, serverName, authToken, false);
    }

    @Override
    public void shutdown() {

    }

    @Override
    public String getConnectionDesc() {
        return String.format("Connector session %s to %s", getServerSideClientName(), getServerUrl());
    }

    public AuthenticateRequest getAutheticateRequest() {
        // A new request object is built on each call from the connector's current values.
        return new AuthenticateSessionRequest(getBridgeVersion(),
                                              getClientSideClientId(),
                                              getGroupName(),
                                              getClientName(),
                                              getAuthToken());
    }

    @Override
    public String toString() {
        return String.format("%s %s [%s]", this.getClass().getSimpleName(), getServerSideClientName(), getServerUrl());
    }
}
