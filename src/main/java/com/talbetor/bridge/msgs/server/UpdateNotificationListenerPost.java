/*
 * Pushes updated settings for one existing notification listener from the server to the client.
 * The post carries a whole NotifListener. On the client, that listener's object id finds the
 * matching listener in the JMX connection context, and the carried listener's values are then
 * copied onto it.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.shellobjects.NotifListener;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.polydsl.grammar.StatementException;

public final class UpdateNotificationListenerPost extends RequestFromServer implements GenericPost {

    private static final long serialVersionUID = -419142490141777112L;

    private final NotifListener notifListener;

    public UpdateNotificationListenerPost(final NotifListener notifListener) {
        this.notifListener = notifListener;
    }

    public void executePostOnClient(final ClientBridgeConnection clientConnection,
                                    final GenericConnector connector,
                                    final JmxConnectionContext context)
            throws ObjectBridgeException,
                   StatementException {

        final long listenerId = this.notifListener.getObjectId();
        // The lookup is by id only; an id with no registered listener fails the post with an
        // ObjectBridgeException rather than creating a listener.
        final NotifListener listener = context.getNotifListener(listenerId);
        if (listener != null)
            listener.updateNotificationValues(this.notifListener);
        else {
            throw new ObjectBridgeException(String.format("NotificationListenerId %d is not present.", listenerId));
        }
    }
}
