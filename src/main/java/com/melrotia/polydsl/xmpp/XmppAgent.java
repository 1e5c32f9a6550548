package com.melrotia.polydsl.xmpp;

import com.melrotia.polydsl.shell.AbstractAgent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPException;

/**
 * Logs one account in, answers its chats with the responder and stays connected until stopped.
 * Each run builds a fresh connection, because Smack drops a connection's listeners when it
 * disconnects; before the first run the connection exists but is not connected.
 */
public class XmppAgent
        extends AbstractAgent {
    private static final Log logger = LogFactory.getLog(XmppAgent.class);

    private final String host;
    private final String username;
    private final String password;
    private final String resource;
    private final XmppResponse response;
    private XmppConnection xmppConnection;

    public XmppAgent(final String host,
                     final String username,
                     final String password,
                     final String resource,
                     final XmppResponse response) {
        this.host = host;
        this.username = username;
        this.password = password;
        this.resource = resource;
        this.response = response;
        this.xmppConnection = XmppConnection.newConnection(host, username, password, resource);
    }

    public XmppConnection getXmppConnection() {
        return xmppConnection;
    }

    /**
     * Contacts that ask to subscribe are accepted, so users can add the account to their rosters.
     */
    @Override
    protected void runAction() {
        xmppConnection = XmppConnection.newConnection(host, username, password, resource);
        try {
            xmppConnection.connect(Roster.SubscriptionMode.accept_all);
            xmppConnection.addCommandInterpreter(response);
            getRunLatch().await();
        }
        catch (XMPPException e) {
            logger.error(String.format("Unable to connect %s@%s", username, host), e);
        }
        catch (InterruptedException e) {
            logger.error(e);
        }
    }

    @Override
    protected void stopAction() {
        try {
            getXmppConnection().disconnect();
        }
        catch (XMPPException e) {
            logger.error(e);
        }
    }
}
