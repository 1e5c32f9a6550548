package com.melrotia.polydsl.ssh;

import com.melrotia.polydsl.shell.DslAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.EnumSet;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.session.ClientSession;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class SshAgentTest {
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void shellSessionRunsTheCommandLineWithTheLogin() throws Exception {
        final int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        final DslAgent agent = SshAgent.newDefaultSshAgent(EchoCommandLine.class.getName(), port,
                tmp.getRoot() + "/hostkey.ser", Collections.singletonList("shell.properties"));
        new Thread(agent).start();
        for (int i = 0; i < 50; i++) {
            try (Socket s = new Socket("localhost", port)) {
                break;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }

        final SshClient client = SshClient.setUpDefaultClient();
        client.start();
        try (ClientSession session = client.connect("alice", "localhost", port).verify(10000).getSession()) {
            session.addPasswordIdentity("secret");
            session.auth().verify(10000);
            final ChannelShell channel = session.createShellChannel();
            channel.setUsePty(false);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            channel.setOut(out);
            channel.setIn(new ByteArrayInputStream("hello\nquit\n".getBytes()));
            channel.open().verify(10000);
            channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), 30000);
            assertEquals("-c shell.properties -u alice -p secret\necho hello\n", out.toString());
        } finally {
            client.stop();
            agent.stop();
        }
    }
}
