/*
 * Asks the client to pause or resume a set of notification listeners, named by notification id, at
 * a given timestamp. The work is delegated to the JMX context's non-bridged connection, which
 * receives the connector's notification context manager along with the ids, the pause flag and the
 * timestamp.
 */
package com.talbetor.bridge.msgs.server;

import com.google.common.collect.Lists;
import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.melrotia.abob.common.GenericPost;

public final class UpdateNotificationListenersPost extends RequestFromServer implements GenericPost {

    private static final long serialVersionUID = 4970835548225343770L;

    private final String[] notificationIds;
    private final boolean pause;
    private final long timeStamp;

    public UpdateNotificationListenersPost(final String[] notificationIds,
                                           final boolean pause,
                                           final long timeStamp) {
        this.notificationIds = notificationIds;
        this.pause = pause;
        this.timeStamp = timeStamp;
    }

    public void executePostOnClient(final ClientBridgeConnection clientConnection,
                                    final GenericConnector connector,
                                    final JmxConnectionContext context) {
        // The manager comes from the connector the post arrived on, so the ids are resolved
        // against that connector's notifications.
        context.getNonBridgedConnection()
               .updateNotificationListeners(connector.getNotificationContextManager(),
                                            this.notificationIds,
                                            this.pause,
                                            this.timeStamp);
    }

    public String toString() {
        // Wraps the array in a list so the ids print as a bracketed, comma-separated list rather
        // than as an array identity.
        return this.getClass().getSimpleName() + " for " + Lists.newArrayList(this.notificationIds);
    }
}
