/*
 * Checks an XMPP round trip. It creates a shell account and a user account on a local server,
 * starts GalveRen's XMPP shell under the shell account, and chats a lookup from the user until a
 * reply with a body arrives. The WordnikStandIn URL and the XMPP login properties are set before
 * the shell MBean is fetched and started. The finally block stops the shell, deletes both accounts
 * (logging in again as the shell account to delete it) and kills the WordnikStandIn process.
 */
package com.galveren.shell;

import com.galveren.config.GalveRenConfig;
import com.melrotia.polydsl.shell.DslShellMXBean;
import com.melrotia.polydsl.xmpp.XmppConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Roster;
import org.junit.Assume;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** GalveRen's XMPP shell against prosody on localhost:5222 (conf/prosody) and the Wordnik stand-in. */
public class XmppShellTest {

    @Test
    public void lookupOverXmpp() throws Exception {
        // Opening and closing a socket only probes the port; if the probe fails, the test is
        // skipped rather than failed.
        try (Socket s = new Socket("localhost", 5222)) {
        } catch (Exception e) {
            Assume.assumeNoException("no XMPP server on localhost:5222", e);
        }
        final Process standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/wordnik/WordnikStandIn.java",
                                                   "0", "stubs/wordnik/words.txt").redirectErrorStream(true).start();
        final String line = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
        // A nanoTime suffix keeps account names unique across runs. The suffix s marks the shell
        // account and u marks the user.
        final String id = "g" + System.nanoTime();
        System.setProperty("galveren.api.prefix", line.substring(line.indexOf("http://")));
        System.setProperty("galveren.api.key", "standin-key");
        System.setProperty("xmpp.host", "localhost");
        System.setProperty("xmpp.username", id + "s");
        System.setProperty("xmpp.password", "pw");
        final XmppConnection user = new XmppConnection("localhost", id + "u", "pw", "test");
        user.createAccount(id + "s", "Shell", "Account", "pw");
        user.createAccount(id + "u", "Some", "User", "pw");
        user.connect(Roster.SubscriptionMode.accept_all);

        final DslShellMXBean shell = XmppShell.getShellMBean(GalveRenConfig.PLATFORM);
        shell.start();
        final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
        final Chat chat = user.getXmppConnection().getChatManager().createChat(id + "s@localhost", (c, m) -> {
            if (m.getBody() != null)
                replies.add(m.getBody());
        });
        try {
            // Messages sent before the shell has logged in are bounced without a body.
            String reply = null;
            // Resends up to 20 times with a one-second wait per try, which gives the shell about
            // 20 seconds to log in.
            for (int i = 0; i < 20 && reply == null; i++) {
                chat.sendMessage("Lookup cat");
                reply = replies.poll(1, TimeUnit.SECONDS);
            }
            assertEquals("Lookups for cat:\nFound 3 matches 0 more available\ncatch: 3020\ncat: 2310\ncattle: 420\n", reply);
        } finally {
            shell.stop();
            user.getXmppConnection().getAccountManager().deleteAccount();
            final XmppConnection shellAccount = new XmppConnection("localhost", id + "s", "pw", "cleanup");
            shellAccount.connect(Roster.SubscriptionMode.reject_all);
            shellAccount.getXmppConnection().getAccountManager().deleteAccount();
            standIn.destroy();
        }
    }
}
