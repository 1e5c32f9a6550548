/*
 * Registers a JmxTest MBean on the bridge's platform MBeanServer and logs in user u1 of group
 * "team" through TalbeTorCommandLine. It then evaluates shell statements that reach the MBean
 * through the group's "platform" server. The lines array holds pairs of a statement and the
 * trimmed shell output expected after it. The SystemProperties print is checked apart from the
 * pairs, by prefix only.
 */
package com.talbetor.jmx;

import com.melrotia.dbms.DbmsTest;
import com.melrotia.dbms.drivers.derby.DerbySession;
import com.melrotia.util.PrintString;
import com.talbetor.TalbeTorCommandLine;
import com.talbetor.TalbeTorServer;
import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.shellobjects.RootOperations;
import com.talbetor.testobjects.mbean.JmxTest;

import javax.management.ObjectName;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * JmxTest on the platform MBeanServer, reached from a TalbeTor user's shell through the group's
 * "platform" server: its odd names resolve to attributes or operations as MBeanProxy decides.
 */
public class MBeanProxyTest {

    @Test
    public void jmxTestNamesResolveToAttributesAndOperations() throws Exception {
        DbmsTest.createDatabase("target/mbean-proxy-test/talbetor");
        System.setProperty("session.source.classname", DerbySession.class.getName());
        for (final String key : new String[]{"admin.xmpp.host", "admin.xmpp.username", "admin.xmpp.password"})
            System.setProperty(key, "unused");
        TalbeTorServer.getSingleton().initFromDbms();
        RootOperations.newGroup(new PrintString(), "team", "com.team");
        RootOperations.newUser(new PrintString(), "u1", "pw", "team", false, "u1@", "u1@mail.example");
        // The group's "platform" server reads this MBean server, so the MBean registered here is
        // what getMBean("test:type=JmxTest") finds.
        ServerBridgeConnection.getSingleton().getPlatformMBeanServer()
                .registerMBean(new JmxTest("a", 3), new ObjectName("test:type=JmxTest"));
        // Logs in u1 with the password given to newUser just above, which yields that user's
        // session context.
        final UserServerSessionContext ctx = new TalbeTorCommandLine(false, "u1", "pw").getSessionContext();

        // statement, then what the shell answers: attributes by get/is/set (primitive and is-style
        // setters too), everything else, overloads and is/set names with other arities, as operations;
        // a TabularData attribute is described by its rows' columns
        final String[] lines = {
            "j = platform.getMBean(\"test:type=JmxTest\")", "",
            "print(j.getVal1())", "a",
            "{ j.setVal2(5); print(j.Val2); }", "5",
            "{ j.setBoolean(true); print(j.isBoolean()); }", "true",
            "{ print(j.command2()); print(j.isBoola2()); print(j.setBoola2(\"x\")); }", "true\ntrue\ntrue",
            "{ j.setFoo(); print(j.Foo); }", "reset",
            "{ j.setFoo(\"v\"); print(j.getFoo()); }", "v",
            "{ j.setFoo(\"w\", \"z\"); print(j.getFoo()); }", "w",
            "{ j.setGoo(\"g\"); j.sethoo(\"h\"); j.isetioo(\"i\"); print(j.acquireGoo() + j.acquirehoo() + j.iacquireioo()); }", "ghi",
            "{ print(j.isRunning3(\"x\")); print(j.getMultiValues(\"a\", \"b\")); }", "false\nnull",
            "{ j.isBoola(); print(j.reset()); }", "true",
            "j.getNothing()", "ReflectionException - No such operation: getNothing",
            "r = platform.getMBean(\"java.lang:type=Runtime\")", "",
            "describe(r.SystemProperties)", "key   String \n\tvalue String",
        };
        // Steps by two over statement and answer pairs. The statement is used as the assertion
        // message, so a failure names it.
        for (int i = 0; i < lines.length; i += 2) {
            ctx.getGrammar().evaluateSingleLine(ctx, lines[i], true, true, true);
            assertEquals(lines[i], lines[i + 1], ctx.getSessionIO().toString().trim());
        }
        ctx.getGrammar().evaluateSingleLine(ctx, "print(r.SystemProperties)", true, true, true);
        // The property values depend on the running JVM, so only the leading "SystemProperties:"
        // line and first "key:" row are checked; the full output is the failure message.
        assertTrue(ctx.getSessionIO().toString(), ctx.getSessionIO().toString().startsWith("SystemProperties:\n\tkey:"));
    }
}
