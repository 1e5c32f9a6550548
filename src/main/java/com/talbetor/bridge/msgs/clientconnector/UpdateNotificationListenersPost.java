/*
 * One-way post that hands a list of notification listener ids, a pause flag and its creation time
 * to the server's JMX connection, together with that connection's notification context manager.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientConnectorContext;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.polydsl.grammar.StatementException;

public final class UpdateNotificationListenersPost
        extends RequestFromClientConnector
        implements GenericPost {

    private static final long serialVersionUID = -9054350035680463841L;

    /**
     * Set at construction, so the server receives the time the post was built rather than the time
     * it runs.
     */
    private final long        timeStamp        = System.currentTimeMillis();
    private final String[]    notificationIds;
    private final boolean     pause;

    public UpdateNotificationListenersPost(String[] notificationIds, boolean pause) {
        this.notificationIds = notificationIds;
        this.pause = pause;
    }

    @Override
    public void executePostOnServer(ClientConnectorContext clientConnectorContext, JmxConnection jmxConnection)
            throws StatementException {

        // A StatementException thrown here is logged and dropped by the base class, because posts
        // return no response.
        jmxConnection.updateNotificationListeners(jmxConnection.getNotificationContextManager(),
                                                  this.notificationIds,
                                                  this.pause,
                                                  this.timeStamp);
    }
}
