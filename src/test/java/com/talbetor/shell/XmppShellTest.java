/*
 * Skips unless something accepts connections on localhost:5222, then creates a Derby database and
 * sets system properties for an admin account and a shell account whose names carry a nanoTime id,
 * registering both through the admin connection. Once the server has loaded from the database and
 * the XMPP shell has started and signed in, the test creates a group and a user with an XMPP
 * account, then chats with the shell account. It checks a print, a block sent over three messages,
 * a refusal for the admin account and a timer log message. The finally block deletes the three
 * accounts and stops the shell.
 */
package com.talbetor.shell;

import com.melrotia.dbms.DbmsTest;
import com.melrotia.dbms.drivers.derby.DerbySession;
import com.melrotia.polydsl.xmpp.XmppAgent;
import com.melrotia.polydsl.xmpp.XmppConnection;
import com.melrotia.util.PrintString;
import com.talbetor.TalbeTorServer;
import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.shellobjects.RootOperations;

import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Assume;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The XMPP shell started as TalbeTorServer does, against prosody on localhost:5222 (conf/prosody). */
public class XmppShellTest {

    @Test
    public void userRunsStatementsOverXmpp() throws Exception {
        // The empty body only probes the port; a refused connection lands in the catch, where the
        // assumption skips the test instead of failing it.
        try (Socket s = new Socket("localhost", 5222)) {
        } catch (Exception e) {
            Assume.assumeNoException("no XMPP server on localhost:5222", e);
        }
        DbmsTest.createDatabase("target/xmpp-shell-test/talbetor");
        // A fresh id per run keeps account, group and user names apart from those left by earlier
        // runs on the same XMPP server.
        final String id = "x" + System.nanoTime();
        System.setProperty("session.source.classname", DerbySession.class.getName());
        System.setProperty("admin.xmpp.host", "localhost");
        System.setProperty("admin.xmpp.username", id + "a");
        System.setProperty("admin.xmpp.password", "pw");
        System.setProperty("xmpp.host", "localhost");
        System.setProperty("xmpp.username", id + "s");
        System.setProperty("xmpp.password", "pw");
        final XmppConnection admin = ServerBridgeConnection.getSingleton().getAdminXmppConnection();
        admin.createAccount(id + "a", "Admin", "Account", "pw");
        admin.createAccount(id + "s", "Shell", "Account", "pw");

        TalbeTorServer.getSingleton().initFromDbms();
        admin.connect(Roster.SubscriptionMode.reject_all);
        XmppShell.getShellMBean().start();
        final XmppAgent agent = XmppShell.getSingleton().getXmppAgents().get(0);
        // Waits up to 100 times at 100 ms for the first agent to authenticate, and carries on
        // either way.
        for (int i = 0; i < 100 && !agent.getXmppConnection().getXmppConnection().isAuthenticated(); i++)
            Thread.sleep(100);

        RootOperations.newGroup(new PrintString(), "team" + id, "com." + id);
        RootOperations.newUser(new PrintString(), id + "u", "pw", "team" + id, true, id + "u@", id + "@mail.example")
                .getRootOperations().newXmppAccount(id + "u", "Some", "User", "pw");
        final XmppConnection user = new XmppConnection("localhost", id + "u", "pw", "test");
        user.connect(Roster.SubscriptionMode.accept_all);

        final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
        // The user's and the admin's chats share one queue; each message is sent and answered
        // before the next, so each poll takes that message's reply, or null after 10 seconds,
        // which fails the check.
        final Chat chat = user.getXmppConnection().getChatManager()
                .createChat(id + "s@localhost", (c, m) -> replies.add(m.getBody()));
        final Chat stranger = admin.getXmppConnection().getChatManager()
                .createChat(id + "s@localhost", (c, m) -> replies.add(m.getBody()));
        try {
            chat.sendMessage("print(\"hi\")");
            assertEquals("hi\n", replies.poll(10, TimeUnit.SECONDS));
            // An unclosed brace makes the shell answer > and hold the lines; the closing brace
            // runs the block, so x * 2 prints 6.
            chat.sendMessage("{ x = 3;");
            assertEquals(">", replies.poll(10, TimeUnit.SECONDS));
            chat.sendMessage("print(x * 2);");
            assertEquals(">", replies.poll(10, TimeUnit.SECONDS));
            chat.sendMessage("}");
            assertEquals("6\n", replies.poll(10, TimeUnit.SECONDS));

            stranger.sendMessage("print(\"hi\")");
            // The admin account is not a shell user, so the reply names its full address, which
            // ends with a resource after the slash.
            assertTrue(replies.poll(10, TimeUnit.SECONDS).startsWith("Unknown user: " + id + "a@localhost/"));

            // A log message reaches the account made after the user was
            final BlockingQueue<String> logs = new LinkedBlockingQueue<String>();
            // Only message bodies starting with Timer are kept; String.valueOf turns a null body
            // into the text null instead of throwing.
            user.getXmppConnection().addPacketListener(p -> {
                if (String.valueOf(((Message) p).getBody()).startsWith("Timer "))
                    logs.add(((Message) p).getBody());
            }, new PacketTypeFilter(Message.class));
            chat.sendMessage("t = TimerAdmin.newTimer(\"xt\")");
            assertEquals("Timer \"xt\" created.", logs.poll(10, TimeUnit.SECONDS));
        } finally {
            // Deletes the user, admin and shell-agent accounts from the XMPP server, each through
            // its own connection, before stopping the shell.
            user.getXmppConnection().getAccountManager().deleteAccount();
            user.disconnect();
            admin.getXmppConnection().getAccountManager().deleteAccount();
            agent.getXmppConnection().getXmppConnection().getAccountManager().deleteAccount();
            XmppShell.getSingleton().stop();
        }
    }
}
