/*
 * Reports a change in a bridged JMX connection's status from a server connector to the server. The
 * post carries the connection id, a listener event type, an optional message and a timestamp. On
 * the server, executePostOnServer looks the connection up in BridgedConnection's registry by id
 * and passes it the type, message and timestamp.
 */
package com.talbetor.bridge.msgs.serverconnector;

import com.talbetor.bridge.BridgedConnection;
import com.talbetor.jmx.JmxConnectionListener;
import com.talbetor.shellobjects.GenericConnectorContext;
import com.melrotia.abob.common.GenericPost;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.MessageEvent;

public final class UpdateJmxConnectionStatusPost extends RequestFromServerConnector implements GenericPost {

    private static final long serialVersionUID = -2121874782772650042L;
    private static final Log logger = LogFactory.getLog(UpdateJmxConnectionStatusPost.class);

    /**
     * Set when the post is constructed on the sending side, so the server records when the post
     * was created rather than when it arrived.
     */
    private final long timestamp = System.currentTimeMillis();
    private final long bridgedJmxConnectionId;
    private final JmxConnectionListener.Type type;
    private final String msg;

    public UpdateJmxConnectionStatusPost(final long bridgedJmxConnectionId,
                                         final JmxConnectionListener.Type type,
                                         final String msg) {
        this.bridgedJmxConnectionId = bridgedJmxConnectionId;
        this.type = type;
        this.msg = msg;
    }

    public void executePostOnServer(final GenericConnectorContext connectorContext, final MessageEvent event) {

        // A missing id is only logged, so a status for a connection the server no longer knows is
        // dropped.
        final BridgedConnection conn = BridgedConnection.getConnection(this.bridgedJmxConnectionId);
        if (conn == null)
            logger.error("Missing BridgedJmxConnection id " + this.bridgedJmxConnectionId);
        else
            conn.updateJmxConnectionStatus(this.type, this.msg, this.timestamp);
    }

    private String getJmxConnectionName() {
        final BridgedConnection conn = BridgedConnection.getConnection(this.bridgedJmxConnectionId);
        if (conn != null)
            return conn.getName();
        else
            return "";
    }

    public String toString() {
        // Looks the connection up again for its name, using an empty name when it is missing. A
        // null msg leaves an empty last field, and the format keeps its separating spaces, so an
        // empty name shows as a doubled space and an empty message as a trailing one.
        return super.toString() + String.format(" %d %s %s %s %s",
                                         this.bridgedJmxConnectionId,
                                         this.getJmxConnectionName(),
                                         this.getClientName(),
                                         this.type.name(),
                                         (this.msg != null) ? ("[" + this.msg + "]") : "");
    }
}
