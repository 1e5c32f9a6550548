package com.melrotia.polydsl.xmpp;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.melrotia.util.Utils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

/**
 * One account on an XMPP server (client port 5222 of host), wrapping Smack's XMPPConnection. The
 * user is the account's local part, so the JID is user@host.
 */
public class XmppConnection {
    private static final Log logger = LogFactory.getLog(XmppConnection.class);
    private static final int XMPP_PORT = 5222;

    private final String host;
    private final String username;
    private final String password;
    private final String resource;
    private final XMPPConnection xmppConnection;

    public XmppConnection(final String host,
                          final String username,
                          final String password,
                          final String resource) {
        this.host = host;
        this.username = username;
        this.password = password;
        this.resource = resource;
        this.xmppConnection = new XMPPConnection(new ConnectionConfiguration(host, XMPP_PORT));
    }

    public static XmppConnection newConnection(final String host,
                                               final String username,
                                               final String password,
                                               final String resource) {
        return new XmppConnection(host, username, password, resource);
    }

    public XMPPConnection getXmppConnection() {
        return xmppConnection;
    }

    public String getHost() {
        return host;
    }

    /**
     * The subscription mode is set before the login, so it answers the requests the server sends
     * right after it. An empty resource lets the server choose one.
     */
    public void connect(final Roster.SubscriptionMode mode) throws XMPPException {
        getXmppConnection().connect();
        getXmppConnection().getRoster().setSubscriptionMode(mode);
        getXmppConnection().login(username, password, Strings.emptyToNull(resource));
        logger.info(String.format("Connected to %s as %s", getHost(), getXmppConnection().getUser()));
    }

    public void disconnect() throws XMPPException {
        getXmppConnection().disconnect();
    }

    /**
     * Registers the account in-band on a connection of its own, so it works whichever account this
     * connection is logged in as (servers let a logged-in session change only its own password).
     */
    public void createAccount(final String jid,
                              final String first,
                              final String last,
                              final String pass) throws XMPPException {
        final XMPPConnection conn = new XMPPConnection(new ConnectionConfiguration(getHost(), XMPP_PORT));
        conn.connect();
        try {
            // Smack adds the username and password to the attribute map, so it must be mutable.
            final Map<String, String> attributes = Maps.newHashMap();
            attributes.put("name", first + " " + last);
            attributes.put("first", first);
            attributes.put("last", last);
            conn.getAccountManager().createAccount(jid, pass, attributes);
            logger.info(String.format("Created XMPP account %s@%s", jid, getHost()));
        }
        finally {
            conn.disconnect();
        }
    }

    /**
     * A JID without a domain part is taken as an account on this connection's server.
     */
    public void createRosterEntry(final String jid, final String name, final String[] groups) throws XMPPException {
        final String user = jid.contains("@") ? jid : jid + "@" + getXmppConnection().getServiceName();
        getXmppConnection().getRoster().createEntry(user, name, groups);
    }

    public void removerRosterEntry(final String jid) {
        final Roster roster = getXmppConnection().getRoster();
        final RosterEntry entry = roster.getEntry(jid);
        if (entry == null)
            return;
        try {
            roster.removeEntry(entry);
        }
        catch (XMPPException e) {
            logger.error(e);
        }
    }

    public void addRosterChangeCallbacks() {
        getXmppConnection().getRoster().addRosterListener(new RosterListener() {
            public void entriesAdded(final Collection<String> jids) {
                logger.info("Roster entries added: " + jids);
            }

            public void entriesUpdated(final Collection<String> jids) {
                logger.info("Roster entries updated: " + jids);
            }

            public void entriesDeleted(final Collection<String> jids) {
                logger.info("Roster entries deleted: " + jids);
            }

            public void presenceChanged(final Presence presence) {
                logger.info(String.format("Presence of %s: %s", presence.getFrom(), presence));
            }
        });
    }

    /**
     * Every chat, whether opened by the other side or here, hands the body of each message to the
     * responder. Messages without a body (such as chat state notices) are skipped.
     */
    public void addCommandInterpreter(final XmppResponse response) {
        final MessageListener messageListener = new MessageListener() {
            public void processMessage(final Chat chat, final Message message) {
                if (message.getBody() == null)
                    return;
                response.respondToChat(XmppConnection.this, chat, message.getBody());
            }
        };
        getXmppConnection().getChatManager().addChatListener(new ChatManagerListener() {
            public void chatCreated(final Chat chat, final boolean createdLocally) {
                chat.addMessageListener(messageListener);
            }
        });
    }

    public void sendMessage(final String jid, final RosterEntry entry, final String msg) {
        try {
            logger.info(String.format("Sending message to %s [%s]", entry.getName(), Utils.stripNL(msg)));
            getXmppConnection().getChatManager().createChat(jid, null).sendMessage(msg);
        }
        catch (XMPPException e) {
            logger.error(e);
        }
    }

    /**
     * Sends one chat message as a bare packet, without opening a Chat.
     */
    public void sendDirectMessage(final String jid, final String msg) {
        final Message message = new Message(jid, Message.Type.chat);
        message.setBody(msg);
        getXmppConnection().sendPacket(message);
    }

    public void wall(final Collection<String> jids, final String msg) {
        for (final String jid : jids)
            sendDirectMessage(jid, msg);
    }

    public List<String> getAllJids() {
        final List<String> jids = Lists.newArrayList();
        for (final RosterEntry entry : getXmppConnection().getRoster().getEntries())
            jids.add(entry.getUser());
        return jids;
    }

    /**
     * A user's JID setting is the start of a JID ("user2@" or "user2@host"), so the first roster
     * entry that starts with it, ignoring case, gives the full JID; null when none does.
     */
    public String getJidForUser(final String jid) {
        for (final RosterEntry entry : getXmppConnection().getRoster().getEntries()) {
            if (!jid.isEmpty() && entry.getUser().toLowerCase().startsWith(jid.toLowerCase()))
                return entry.getUser();
        }
        return null;
    }
}
