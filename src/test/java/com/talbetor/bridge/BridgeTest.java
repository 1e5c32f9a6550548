/*
 * Checks a bridge server and its agent running in the same JVM, traffic going both ways, over a
 * fresh Derby database with one group "team". The group gets a server config "scfg" and a client
 * config "ccfg", both with token "tok", and these must exist before TalbeTor.main and
 * TalbeTor.premain name them. The server session's bridged connection is used for reads, queries,
 * an operation, a remote error and a delegate listener. The client session's connector must then
 * show a plain RMI JMX client the Timer MBeans registered in the first part.
 */
package com.talbetor.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.dbms.DbmsTest;
import com.melrotia.dbms.drivers.derby.DerbySession;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.PrintString;
import com.talbetor.TalbeTor;
import com.talbetor.TalbeTorServer;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientSession;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.RootOperations;
import com.talbetor.shellobjects.ServerSession;

import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerDelegate;
import javax.management.MBeanServerNotification;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.timer.Timer;

import org.junit.Test;

/**
 * The bridge server and the agent in one JVM: a server session whose config names the agent's
 * "service:platform", then a client session whose client connector serves a plain JMX client.
 */
public class BridgeTest {

    /**
     * Port 0 makes the OS pick a free ephemeral port; the socket closes on return, so the caller
     * can bind that number again.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Polls up to 150 times, 100 ms apart, which is about 15 s; a null result or any exception
     * counts as not ready yet. After the loop one last call is made and its result or exception
     * goes to the caller.
     */
    private static <T> T await(final java.util.concurrent.Callable<T> found) throws Exception {
        for (int i = 0; i < 150; i++) {
            try {
                final T t = found.call();
                if (t != null)
                    return t;
            } catch (Exception e) {
                // not there yet
            }
            Thread.sleep(100);
        }
        return found.call();
    }

    @Test
    public void agentBridgesJmxBothWays() throws Exception {
        DbmsTest.createDatabase("target/bridge-test/talbetor");
        // Selects the Derby session class for the database created just above.
        System.setProperty("session.source.classname", DerbySession.class.getName());
        System.setProperty("admin.xmpp.host", "localhost");
        System.setProperty("admin.xmpp.username", "unused");
        System.setProperty("admin.xmpp.password", "unused");
        TalbeTorServer.getSingleton().initFromDbms();
        RootOperations.newGroup(new PrintString(), "team", "com.team");
        final ServerBridgeConnection server = ServerBridgeConnection.getSingleton();
        final GroupSessionContext group = server.getUserGroupAdmin().getUserGroup("team").getGroupSessionContext();
        // The "service:platform" connector is the agent's own platform MBeanServer; TalbeTor.main
        // below passes this group, config name and token.
        group.getServerSessionConfigAdmin().newConfig("scfg", "tok").addServerConnectorByUrl("service:platform");
        group.getClientSessionConfigAdmin().newConfig("ccfg", "tok");
        final int port = freePort();
        server.setPort(port);
        // Blocks until the server runs, so the agent started next finds the port listening.
        server.startAsync().awaitRunning();

        // Server session: the agent's platform MBeanServer through the bridge
        TalbeTor.main(new String[]{"team", "scfg", "tok", "tcp://localhost:" + port});
        // Returning null keeps await polling until a server in the group is both bridged and
        // connected.
        final MBeanServer mbs = await(() -> {
            for (final MBeanServer s : group.getMBeanServerAdmin().getServers())
                if (s.isBridged() && s.isConnected())
                    return s;
            return null;
        });
        final JmxConnection conn = mbs.getJmxConnection();
        final ObjectName runtime = new ObjectName("java.lang:type=Runtime");
        // Agent and server share this JVM, so the name read through the bridge equals the local
        // RuntimeMXBean name.
        assertEquals(ManagementFactory.getRuntimeMXBean().getName(), conn.getAttribute(runtime, "Name"));
        assertTrue(conn.queryNames(new ObjectName("java.lang:*"), null).contains(runtime));
        // The signature "long" matches the primitive parameter of getThreadInfo. The thread id is
        // boxed as a Long.
        final CompositeData info = (CompositeData) conn.invoke(new ObjectName("java.lang:type=Threading"), "getThreadInfo",
                new Object[]{Thread.currentThread().getId()}, new String[]{"long"});
        assertEquals(Thread.currentThread().getName(), info.get("threadName"));
        try {
            // An unknown attribute comes back as a StatementException whose ObjectBridgeException
            // cause carries the remote AttributeNotFoundException.
            conn.getAttribute(runtime, "Nope");
            fail();
        } catch (StatementException e) {
            assertTrue(((ObjectBridgeException) e.getCause()).getRemoteException() instanceof AttributeNotFoundException);
        }

        final BlockingQueue<Notification> notifs = new LinkedBlockingQueue<>();
        // Registers listener "n1" on the MBeanServerDelegate through the connection's notification
        // context manager, and the lambda queues every notification it gets.
        conn.addNotificationListener(conn.getNotificationContextManager(), "n1", MBeanServerDelegate.DELEGATE_NAME,
                                     (n, h) -> notifs.add(n), null, null);
        Notification notif = null;
        // The listener registration may not be active yet, so each try registers a new Timer under
        // a distinct name and waits 200 ms, for up to 50 tries (about 10 s). Timer n=0 is always
        // registered on the first try, and the client check below relies on it.
        for (int i = 0; i < 50 && notif == null; i++) { // the listener post travels on its own
            ManagementFactory.getPlatformMBeanServer().registerMBean(new Timer(), new ObjectName("test:type=Timer,n=" + i));
            notif = notifs.poll(200, TimeUnit.MILLISECONDS);
        }
        assertEquals(MBeanServerNotification.REGISTRATION_NOTIFICATION, notif.getType());
        final ServerSession serverSession = group.getSessionAdmin().getServerSessions()[0];
        // A positive maximum transit time shows the server session timed the requests made above.
        assertTrue(serverSession.getServerSessionMBean().getToServerTransitMaxMillis() > 0);
        ClientBridgeConnection.getSingleton().stopAsync().awaitTerminated();

        // Client session: a client connector lists the server's MBeans to a plain JMX client
        TalbeTor.premain("team ccfg tok tcp://localhost:" + port);
        // getClientSessions()[0] throws while the array is empty, and await treats that as not
        // there yet.
        final ClientSession clientSession = await(() -> group.getSessionAdmin().getClientSessions()[0]);
        final int jmxPort = freePort();
        clientSession.startClientConnector("platform", jmxPort);
        // Retried because the connector's RMI registry may not accept connections at once.
        final JMXConnector jmx = await(() -> JMXConnectorFactory.connect(
                new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + jmxPort + "/jmxrmi")));
        final MBeanServerConnection client = jmx.getMBeanServerConnection();
        assertTrue(client.queryNames(null, null).contains(new ObjectName("test:type=Timer,n=0")));
        // A positive request counter shows the client's query was forwarded to the server.
        assertTrue(group.getClientConnectorAdmin().getClientConnectors()[0].getMessageScoreBoard()
                        .getToServerRequestCounter().get() > 0);
        try {
            // An unknown MBean reaches the plain client as InstanceNotFoundException, with the
            // ObjectName as its message.
            client.getAttribute(new ObjectName("none:type=None"), "Nope");
            fail();
        } catch (InstanceNotFoundException e) {
            assertEquals("none:type=None", e.getMessage());
        }
        jmx.close();
    }
}
