package com.melrotia.polydsl.xmpp;

import org.jivesoftware.smack.Chat;

/**
 * Answers the body of each incoming chat message; installed with
 * XmppConnection.addCommandInterpreter.
 */
public interface XmppResponse {
    void respondToChat(final XmppConnection conn, final Chat chat, final String text);
}
