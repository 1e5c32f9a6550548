/*
 * Starts Derby's network server on a free port with an in-memory database filled by the
 * talbetor-derby.sql script, writes a properties file naming that database and a second free port
 * for sshd, runs LoadData with that file, then starts the SSH shell through its MXBean. Two
 * password sessions as user2 follow: the right password must give the prompt, 3, a blank line and
 * a second prompt, and the wrong one no output at all. The finally block stops the client, the
 * shell and Derby, in that order.
 */
package com.talbetor.shell;

import com.talbetor.util.LoadData;
import com.melrotia.polydsl.shell.DslShellMXBean;
import com.melrotia.util.args.CommandLineOptionsWithProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.EnumSet;

import org.apache.derby.drda.NetworkServerControl;
import org.apache.derby.tools.ij;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.session.ClientSession;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The SSH shell started through its MXBean while this JVM, as the server does, holds the users
 * from a database that Derby's network server serves to the session's child command line too.
 */
public class SshShellTest {
    /**
     * Port 0 lets the system pick a free port; the socket is closed before returning, so the
     * number is only known to have been free at that moment.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Output of a session as user2 that sends print(1 + 2) and quit; it must end by itself. */
    private static String session(final SshClient client, final int port, final String password) throws Exception {
        try (ClientSession session = client.connect("user2", "localhost", port).verify(10000).getSession()) {
            session.addPasswordIdentity(password);
            session.auth().verify(10000);
            final ChannelShell channel = session.createShellChannel();
            channel.setUsePty(false);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            channel.setOut(out);
            // All input is given up front, the statement and then quit, after which the channel is
            // expected to close by itself, as the wait for CLOSED below requires.
            channel.setIn(new ByteArrayInputStream("print(1 + 2)\nquit\n".getBytes()));
            channel.open().verify(10000);
            // The session's child command line shows no password in its arguments
            String childArgs = "";
            // Polls up to 500 times at 10 ms, about 5 seconds, until some descendant process
            // appears; one whose arguments are unavailable still adds "[]", which ends the loop,
            // and the assertion then fails for lack of -cp.
            for (int i = 0; i < 500 && childArgs.isEmpty(); i++) {
                for (final Object child : ProcessHandle.current().descendants().toArray())
                    childArgs += Arrays.toString(((ProcessHandle) child).info().arguments().orElse(new String[0]));
                Thread.sleep(10);
            }
            assertTrue(childArgs, childArgs.contains("-cp") && !childArgs.contains(password));
            // waitFor returns the events it saw, so after 30 seconds without CLOSED the set lacks
            // it and the assertion fails.
            assertTrue(channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), 30000).contains(ClientChannelEvent.CLOSED));
            return out.toString();
        }
    }

    @Test
    public void sessionLogsInAndRunsAStatement() throws Exception {
        final int dbPort = freePort(), sshPort = freePort();
        // The memory: prefix keeps the Derby database in memory, so each run starts from the
        // script rather than from earlier data.
        final String db = "memory:talbetor", props = "target/ssh-shell-test.properties";
        System.setProperty("derby.stream.error.file", "target/derby.log");
        final NetworkServerControl derby = new NetworkServerControl(InetAddress.getByName("localhost"), dbPort);
        derby.start(null);
        // Pings up to 50 times at 100 ms; if Derby never answers, the loop just ends and the
        // connection below fails.
        for (int i = 0; i < 50; i++)
            try {
                derby.ping();
                break;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        try (Connection conn = DriverManager.getConnection("jdbc:derby://localhost:" + dbPort + "/" + db + ";create=true")) {
            // runScript returns the number of SQL exceptions the script raised, so 0 means every
            // statement ran.
            assertEquals(0, ij.runScript(conn, getClass().getResourceAsStream("/sql/talbetor-derby.sql"), "UTF-8",
                                         OutputStream.nullOutputStream(), "UTF-8"));
        }
        try (FileWriter w = new FileWriter(props)) {
            w.write("session.source.classname=com.melrotia.dbms.drivers.derby.DerbyClientSession\ndbms.host=localhost:" + dbPort
                    + "\ndbms.name=" + db + "\ndbms.pool.username=app\ndbms.pool.password=app\nsshd.port.number=" + sshPort
                    + "\nsshd.hostkey.file=target/ssh-shell-test-hostkey.ser\nadmin.xmpp.host=localhost\nadmin.xmpp.username=t\n"
                    + "admin.xmpp.password=t\n");
        }
        LoadData.main(new String[]{"x", props});

        final CommandLineOptionsWithProperties options = new CommandLineOptionsWithProperties(SshShell.class, new String[]{"-c", props});
        options.processArgs();
        final DslShellMXBean shell = SshShell.getShellMBean(options);
        assertTrue(shell.start());
        // Waits, up to 50 times at 100 ms, until sshd accepts a TCP connection; each probe socket
        // is closed at once.
        for (int i = 0; i < 50; i++)
            try (Socket s = new Socket("localhost", sshPort)) {
                break;
            } catch (Exception e) {
                Thread.sleep(100);
            }

        final SshClient client = SshClient.setUpDefaultClient();
        client.start();
        try {
            // The test needs secret to be user2's password in the loaded data; the expected text
            // is a prompt, the printed 3, an empty line, and the prompt shown before quit.
            assertEquals("TalbeTor> 3\n\nTalbeTor> ", session(client, sshPort, "secret"));
            assertEquals("", session(client, sshPort, "wrong"));
        } finally {
            client.stop();
            shell.stop();
            derby.shutdown();
        }
    }
}
