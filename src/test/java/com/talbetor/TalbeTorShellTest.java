/*
 * Drives a full TalbeTor server session from scripts. setUp builds a new Derby database, loads the
 * standard users and logs in user2, whose session every test shares through ctx. eval sends a line
 * through the grammar and returns the session output, ok also asserts success, and waitFor polls a
 * boolean expression for background work such as timers, listeners and bridge connections. Because
 * ctx is shared, variables and created objects carry over between tests.
 */
package com.talbetor;

import com.melrotia.dbms.DbmsTest;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.xmpp.XmppConnection;
import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.jmx.UserServerSessionContext;
import com.talbetor.shellobjects.Beacon;
import com.talbetor.util.LoadData;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A TalbeTorCommandLine session as its main builds it (LoadData's users, commandLineLogin), with
 * lines sent through the grammar as DslCommandLine.evaluate sends them.
 */
public class TalbeTorShellTest {
    private static UserServerSessionContext ctx;

    @BeforeClass
    public static void setUp() throws Exception {
        // Uses DbmsTest's helper with a separate path, so this class gets its own empty database.
        DbmsTest.createDatabase("target/TalbeTorShellTest/talbetor");
        // Must run after the database exists, because it adds the groups and users that later
        // lines rely on, including teamalpha, user2 and user4.
        LoadData.main(new String[]{"x", "conf/talbetor.properties"});
        ctx = login("user2", "secret");
    }

    private static UserServerSessionContext login(final String user, final String pw) throws StatementException {
        return ServerBridgeConnection.getSingleton().getUserAdmin().commandLineLogin(user, pw).getUserSessionContext();
    }

    private static String eval(final UserServerSessionContext c, final String line) {
        c.getGrammar().evaluateSingleLine(c, line, true, true, true);
        return c.getSessionIO().toString();
    }

    /** Runs the lines, each must succeed; returns the last one's output. */
    private static String ok(final String... lines) {
        String out = "";
        for (final String line : lines) {
            out = eval(ctx, line);
            assertTrue(line + " -> " + out, ctx.getSessionIO().hadSuccess());
        }
        return out;
    }

    private static void waitFor(final String test) throws InterruptedException {
        // Polls up to 300 times at 100 ms, about 30 seconds in all, then asserts once more so that
        // a timeout fails with the expression as its message.
        for (int i = 0; i < 300 && !ok("print(" + test + ")").startsWith("true"); i++)
            Thread.sleep(100);
        assertEquals(test, "true", ok("print(" + test + ")").trim());
    }

    @Test
    public void loginShellAndErrors() throws Exception {
        try {
            login("user2", "wrong");
            fail();
        } catch (StatementException e) {
            assertEquals("Invalid username/password", e.getMessage());
        }
        try {
            LoadData.addGroup("teamalpha", "com.teamalpha");
            fail();
        } catch (StatementException e) {
            assertEquals("UserGroup \"teamalpha\" already exists.", e.getMessage());
        }
        assertEquals("hello User \"user2\"\n", ok("console.println(\"hello \" + user)"));
        assertTrue(ok("describe(user)").contains("getUserGroup()         returns UserGroup"));
        assertTrue(eval(ctx, "nosuch.foo()").contains("Undefined variable: \"nosuch\""));
        assertTrue(eval(ctx, "x = = 1").contains("Syntax error"));
        assertEquals("still\n", ok("console.println(\"still\")"));
        // user4's session has no sudo variable, unlike user2's.
        assertTrue(eval(login("user4", "secret"), "sudo.hasUser(\"user2\")").contains("Undefined variable: \"sudo\""));
    }

    @Test
    public void persistedVariablesComeBackInANewSession() throws Exception {
        // Only kept is persisted. A second session for the same user and group is then built and
        // reloaded from the database, so it gets kept back and lacks gone.
        ok("kept = \"yes\"", "setPersisted(\"kept\", true)", "gone = 7", "setPersisted(\"gone\", false)");
        final UserServerSessionContext again = new UserServerSessionContext(ctx.getUser(), ctx.getGroupSessionContext());
        again.init();
        again.initFromDbms();
        assertEquals("yes", again.getVariables().getVariable("kept").getValue());
        assertFalse(again.getVariables().isDefined("gone"));
    }

    @Test
    public void sudoMakesAGroupAndAUser() throws Exception {
        assertEquals("UserGroup \"teamgamma\" created.", ok("g = sudo.newGroup(\"teamgamma\", \"com.teamgamma\")"));
        // The new user belongs to teamgamma, as the login below confirms by printing the user's
        // group.
        assertEquals("User \"user9\" created.", ok("u = sudo.newUser(\"user9\", \"pw9\", \"teamgamma\", false, \"user9@\", \"user9@x\")"));
        assertEquals("UserGroup \"teamgamma\"\n", eval(login("user9", "pw9"), "console.println(user.getUserGroup())"));
        assertTrue(eval(ctx, "sudo.newGroup(\"teamgamma\", \"x\")").contains("UserGroup \"teamgamma\" already exists."));
        // A user without a JID is no one's XMPP account; a stored prefix matches only at its boundary
        ok("sudo.newUser(\"user10\", \"pw\", \"teamgamma\", false, \"\", \"user10@x\")");
        // The lookup ignores case in the JID's user part and ignores the /r resource.
        assertEquals("user2", ServerBridgeConnection.getSingleton().getUserAdmin().getUserByJid("User2@h/r").getName());
        try {
            ServerBridgeConnection.getSingleton().getUserAdmin().getUserByJid("stranger@h/r");
            fail();
        } catch (StatementException e) {
            assertEquals("JID stranger@h/r not found.", e.getMessage());
        }
    }

    @Test
    public void bridgedPlatformServerAndServerGroup() throws Exception {
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Binds port 0 for a free port number, closes the socket, and has the server bridge listen
        // on that port.
        ServerBridgeConnection.getSingleton().setPort(port);
        ServerBridgeConnection.getSingleton().start();
        // Config agent1 with token tok gets a connector to the server name plat, and plat is a
        // platform MBean server filtered by ThreadCount > 0.
        ok("cfg = ServerSessionConfigAdmin.newConfig(\"agent1\", \"tok\")", "cfg.addServerConnectorByName(\"plat\")",
           "p = MBeanServerAdmin.newServer(\"plat\", \"service:platform\", \"ThreadCount > 0\")");
        assertTrue(ok("print(serverSessionConfigs)").contains("Server name connectors: [Server name connector \"plat\"]"));
        // Calls the agent's main in this JVM with group teamalpha, config agent1, token tok and
        // the bridge URL. The connection comes up asynchronously, hence the wait that follows.
        TalbeTor.main(new String[]{"teamalpha", "agent1", "tok", "tcp://localhost:" + port});
        waitFor("p.isConnected()");

        // The server's own filter leaves only the Threading MBean, and adding the filter
        // ThreadCount < 0 leaves nothing.
        assertEquals("[0] java.lang:type=Threading\n\n", ok("print(p.getMBeans())"));
        assertEquals("No MBean array elements.", ok("print(p.getMBeans(\"java.lang:*\", \"ThreadCount < 0\"))").trim());
        ok("m = p.getMBean(\"java.lang:type=Threading\")", "m.resetPeakThreadCount()");
        assertEquals("true", ok("print(m.ThreadCount > 0)").trim());

        ok("sg = MBeanServerGroupAdmin.newGroup(\"both\")", "sg.addServers(\"plat\", \"platform\")");
        // The group spans plat and platform, so the Threading MBean is listed once from each
        // server.
        assertEquals("[0] java.lang:type=Threading\n[1] java.lang:type=Threading\n\n",
                     ok("print(sg.getMBeans(\"java.lang:type=Threading\"))"));
    }

    @Test
    public void timerTaskRunsEverySecond() throws Exception {
        // Creates a task with period 1 and output size 5, then waits until at least two runs have
        // produced output.
        ok("t = TimerAdmin.newTimer(\"t1\")", "tk = t.addTask(\"tick\", 1, #{ return now; })", "tk.setOutputSize(5)");
        waitFor("tk.getOutput().toList().size() >= 2");
        assertTrue(ok("print(tk.getOutput().toArray())").contains("[#{return now;}] Success"));
        // A value with no serializer is reported once, not after every later statement
        final String notPersisted = "Variable \"lo\" created but not persisted.";
        final String log = ok("lo = tk.getOutput()", "x1 = 1", "print(user.getUserLoggingMXBean().LogAsText)");
        // Equal first and last indexes mean the message appears at most once, and the next
        // assertion makes it exactly once.
        assertEquals(log, log.indexOf(notPersisted), log.lastIndexOf(notPersisted));
        assertTrue(log, log.contains(notPersisted));
        ok("TimerAdmin.deleteTimer(\"t1\")");
    }

    @Test
    public void listenerLambdaSeesLogNotifications() throws Exception {
        // The listener lambda returns each notification's message and watches the user logging
        // MXBean. One user log message and one group log message are then written.
        ok("nl = NotificationAdmin.newListener(\"logwatch\", #{ n, mb -> return n.getMessage(); }, mbeans.getUserLoggingMXBean())",
           "UserLog.info(\"ping\")", "GroupLog.warn(\"pong\")");
        waitFor("nl.getOutput().toList().size() >= 1");
        assertTrue(ok("print(nl.getOutput().toArray())").contains("[#{n, mb -> return n.getMessage();}] Success"));
        // Each message lands in its own log: the user's INFO in the user log and the group's WARN
        // in the group log.
        assertTrue(ok("print(user.getUserLoggingMXBean().LogAsText)").contains("INFO : ping at "));
        assertTrue(ok("print(userGroup.getUserGroupLoggingMXBean().LogAsText)").contains("WARN : pong at "));
        ok("NotificationAdmin.deleteListener(\"logwatch\")");
    }

    @Test
    public void groupEvalLambdaParsesLambdaText() throws Exception {
        // The group's EvalMethod lambda turns lambda text into a lambda, whose toString drops the
        // spaces just inside the braces.
        final LambdaExpr eval = ctx.getGroupSessionContext().getLambda("EvalMethod");
        final Object lambda = eval.evalLambdaExprWithObjects(ctx.getVariables(), new SessionIO(), "#{ a -> return a; }");
        assertEquals("#{a -> return a;}", lambda.toString());
    }

    /** Needs prosody (conf/prosody) on localhost:5222. */
    @Test
    public void wallReachesABeaconSubscriberOnce() throws Exception {
        try (Socket s = new Socket("localhost", 5222)) {
        } catch (Exception e) {
            Assume.assumeNoException("no XMPP server on localhost:5222", e);
        }
        final String name = "b" + System.nanoTime(), sub = "sub" + System.nanoTime();
        final XmppConnection subscriber = new XmppConnection("localhost", sub, "pw", "t");
        subscriber.createAccount(sub, "S", "U", "pw");
        subscriber.connect(Roster.SubscriptionMode.accept_all);
        final AtomicInteger walls = new AtomicInteger();
        // Counts only messages whose body starts with the wall text; String.valueOf turns a null
        // body into "null", so such a message is skipped.
        subscriber.getXmppConnection().addPacketListener(p -> {
            if (String.valueOf(((Message) p).getBody()).startsWith("hello all"))
                walls.incrementAndGet();
        }, new PacketTypeFilter(Message.class));
        try {
            ok("b = BeaconAdmin.newBeacon(\"" + name + "\", \"pw\")", "b.addSubscriber(\"" + sub + "@localhost\", \"S U\")",
               "off = BeaconAdmin.newBeacon(\"" + name + "off\", \"pw\")", "off.disconnect()");
            final Beacon beacon = (Beacon) ctx.getVariables().getVariable("b").getValue();
            // Waits up to 10 seconds for the beacon's roster to hold an entry before the wall is
            // sent.
            for (int i = 0; i < 100 && beacon.getXmppConnection().getXmppConnection().getRoster().getEntryCount() == 0; i++)
                Thread.sleep(100);
            ok("sudo.wall(\"hello all\")");
            // A fixed 3-second pause lets any repeated wall messages arrive before the count is
            // checked.
            Thread.sleep(3000);
            assertEquals(1, walls.get());
        } finally {
            // Cleanup deletes both beacons, reconnecting off first, then deletes the subscriber
            // account through its own connection.
            ok("BeaconAdmin.deleteBeacon(b)", "off.connect()", "BeaconAdmin.deleteBeacon(off)");
            subscriber.getXmppConnection().getAccountManager().deleteAccount();
            subscriber.disconnect();
        }
    }
}
