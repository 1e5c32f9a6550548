/*
 * One-way post that reports a connector server event, with its connection id, message and latest
 * client count, to the server. There executePostOnServer writes the count into the
 * ClientConnectorContext and adds this post to that context's status posts. No response is sent,
 * since the base class returns null for posts.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.rmi.TalbeTorConnectorServer;
import com.talbetor.shellobjects.ClientConnectorContext;
import com.melrotia.abob.common.GenericPost;

import java.util.Date;

public final class UpdateConnectorServerStatusPost
        extends RequestFromClientConnector
        implements GenericPost {

    private static final long         serialVersionUID = -692661551241519294L;

    /**
     * Set when the object is constructed, not when the server runs it, so toString shows the time
     * the event was reported.
     */
    private final long                timeStamp        = System.currentTimeMillis();
    private final TalbeTorConnectorServer.Event              event;
    private final String              connectionId;
    private final String              message;
    private final int                 lastCount;

    public UpdateConnectorServerStatusPost(TalbeTorConnectorServer.Event event, String connectionId,
            String message, int lastCount) {
        this.event = event;
        this.connectionId = connectionId;
        this.message = message;
        this.lastCount = lastCount;
    }

    @Override
    public void executePostOnServer(ClientConnectorContext clientConnectorContext, JmxConnection jmxConnection) {

        clientConnectorContext.setCurrentClientCount(this.lastCount);
        clientConnectorContext.addServerStatusPost(this);
    }

    @Override
    public String toString() {
        return String.format("%s [%s] [%s] at %s",
                             this.event.name(),
                             this.connectionId,
                             this.message,
                             new Date(this.timeStamp));
    }
}
