package com.melrotia.polydsl.xmpp;

import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.junit.Assume;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Needs an XMPP server on localhost:5222 with in-band registration (conf/prosody). */
public class XmppAgentTest {

    @Test
    public void agentAnswersAChatFromASecondClient() throws Exception {
        try (Socket s = new Socket("localhost", 5222)) {
        } catch (Exception e) {
            Assume.assumeNoException("no XMPP server on localhost:5222", e);
        }
        final String agentName = "agent" + System.nanoTime(), userName = "user" + System.nanoTime();
        final XmppConnection admin = new XmppConnection("localhost", agentName, "pw", "");
        admin.createAccount(agentName, "Echo", "Agent", "pw");
        admin.createAccount(userName, "Some", "User", "pw");

        final XmppAgent agent = new XmppAgent("localhost", agentName, "pw", "", new XmppResponse() {
            public void respondToChat(final XmppConnection conn, final Chat chat, final String text) {
                try {
                    chat.sendMessage("echo " + text);
                } catch (XMPPException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        new Thread(agent).start();
        for (int i = 0; i < 100 && !agent.getXmppConnection().getXmppConnection().isAuthenticated(); i++)
            Thread.sleep(100);

        final XmppConnection user = new XmppConnection("localhost", userName, "pw", "test");
        user.connect(Roster.SubscriptionMode.accept_all);
        final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
        user.getXmppConnection().getChatManager().createChat(agentName + "@localhost", new MessageListener() {
            public void processMessage(final Chat chat, final Message message) {
                replies.add(message.getBody());
            }
        }).sendMessage("hello");
        try {
            assertEquals("echo hello", replies.poll(10, TimeUnit.SECONDS));
        } finally {
            user.getXmppConnection().getAccountManager().deleteAccount();
            user.disconnect();
            agent.getXmppConnection().getXmppConnection().getAccountManager().deleteAccount();
            agent.stop();
        }
    }
}
