/*
 * Carries no data of its own; it only acknowledges a RemoveNotificationRequest or holds its remote
 * exception.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

public final class RemoveNotificationResponse
        extends ResponseFromServer {

    private static final long serialVersionUID = 4043267573941379119L;

    public RemoveNotificationResponse(RemoveNotificationRequest request) {
        super(request);
    }
}
