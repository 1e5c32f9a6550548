/*
 * Carries a log message and level from the server and writes it to the connector's logger on the
 * client, mapping each level to the logger method of the same name.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.util.LogLevel;

public final class SendLogEntryPost
        extends RequestFromServer
        implements GenericPost {

    private static final long serialVersionUID = 3283449536907160650L;

    private final LogLevel logLevel;
    private final String msg;

    public SendLogEntryPost(final LogLevel logLevel, final String msg) {
        this.logLevel = logLevel;
        this.msg = msg;
    }


    /**
     * Nothing is returned to the server; the post only has a local effect on the client's logger.
     */
    @Override
    public void executePostOnClient(final ClientBridgeConnection clientBridgeConnection,
                                    final GenericConnector genericConnector,
                                    final JmxConnectionContext jmxConnectionContext) {
        // Switching on a null level throws NullPointerException, and a level with no case here
        // produces no output because there is no default branch.
        switch (this.logLevel) {
            case Trace:
                genericConnector.getConnectorLogger().trace(this.msg);
                break;
            case Debug:
                genericConnector.getConnectorLogger().debug(this.msg);
                break;
            case Info:
                genericConnector.getConnectorLogger().info(this.msg);
                break;
            case Warn:
                genericConnector.getConnectorLogger().warn(this.msg);
                break;
            case Error:
                genericConnector.getConnectorLogger().error(this.msg);
                break;
            case Fatal:
                genericConnector.getConnectorLogger().fatal(this.msg);
                break;
        }
    }
}
