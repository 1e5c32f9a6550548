/*
 * Builds a fresh Derby-backed server with one group and one user. It registers the group and user
 * admin MBeans on the platform server and reads them through MXBean proxies. On the group's system
 * server it then creates a timer, a client and a server session config, a server group, a remote
 * server and a notification listener. It checks each one through its admin's attributes or its own
 * MBean. Last, an "addLogEntry" call on the group's log MBean must emit a "talbetor.log.entry"
 * notification and appear in its Log attribute.
 */
package com.talbetor.mbeans;

import com.melrotia.dbms.DbmsTest;
import com.melrotia.dbms.drivers.derby.DerbySession;
import com.melrotia.util.PrintString;
import com.talbetor.TalbeTorServer;
import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.admin.UserAdminMXBean;
import com.talbetor.mbeans.admin.UserGroupAdminMXBean;
import com.talbetor.mbeans.connections.sessionconfigs.ClientSessionConfigMXBean;
import com.talbetor.mbeans.connections.sessionconfigs.GenericSessionConfigAdminMXBean;
import com.talbetor.mbeans.mbeans.notifications.NotifListenerMXBean;
import com.talbetor.mbeans.timers.TimerMXBean;
import com.talbetor.shellobjects.RootOperations;
import com.talbetor.shellobjects.UserGroup;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The admin MBeans registered as TalbeTorServer.startUp (platform) and UserGroup.init (the group's
 * system server) do, read back through MXBean proxies, or through the server where an MXBean declares
 * getNotificationInfo (no proxy can rebuild MBeanNotificationInfo).
 */
public class TalbeTorMBeansTest {

    /**
     * JMX.newMXBeanProxy turns each getter into getAttribute and every other method into invoke on
     * the named MBean; a wrong name fails only at the first call.
     */
    private static <T> T proxy(final MBeanServer server, final String name, final Class<T> type) throws Exception {
        return JMX.newMXBeanProxy(server, new ObjectName(name), type);
    }

    @Test
    public void adminsChildrenAndNotificationsThroughJmx() throws Exception {
        DbmsTest.createDatabase("target/talbetor-mbeans-test/talbetor");
        System.setProperty("session.source.classname", DerbySession.class.getName());
        for (final String key : new String[]{"admin.xmpp.host", "admin.xmpp.username", "admin.xmpp.password"})
            System.setProperty(key, "unused");
        TalbeTorServer.getSingleton().initFromDbms();
        final UserGroup group = RootOperations.newGroup(new PrintString(), "team", "com.team");
        RootOperations.newUser(new PrintString(), "u1", "pw", "team", false, "u1@", "u1@mail.example");

        final ServerBridgeConnection bridge = ServerBridgeConnection.getSingleton();
        final MBeanServer platform = bridge.getPlatformMBeanServer();
        // Both admins are registered on the platform server here before the proxies below use
        // their names.
        bridge.getUserGroupAdmin().getUserGroupAdminMBean().register(platform);
        bridge.getUserAdmin().getUserAdminMBean().register(platform);
        final UserGroupAdminMXBean groups =
                proxy(platform, "com.talbetor.admin:type=UserGroupAdmin,name=UserGroupAdminMBean", UserGroupAdminMXBean.class);
        // The database is new and only "team" was created, so the count is 1 and row 0 is that
        // group with domain "com.team".
        assertEquals(1, groups.getUserGroupCount());
        assertEquals("com.team", groups.getUserGroups()[0].getDomainName());
        final UserAdminMXBean users = proxy(platform, "com.talbetor.admin:type=UserAdmin,name=UserAdminMBean", UserAdminMXBean.class);
        assertEquals("team", users.getUsers()[0].getUserGroupName());

        // Children made through the admins' own operations, a listener through the shell object
        final MBeanServer system = group.getJmxSystemMBeanServer();
        final ObjectName timers = new ObjectName("com.talbetor.timers:type=Admin,name=TimerAdmin");
        // Creates timer "t1" through the TimerAdmin operation; the signature names the String
        // parameter.
        system.invoke(timers, "newTimer", new Object[]{"t1"}, new String[]{"java.lang.String"});
        final String configs = "com.talbetor.connections.sessionconfigs:type=Admin,name=";
        // The same GenericSessionConfigAdminMXBean interface serves both config admins; only the
        // name suffix differs.
        proxy(system, configs + "ClientSessionConfigAdmin", GenericSessionConfigAdminMXBean.class).newConfig("c1", "client");
        final GenericSessionConfigAdminMXBean serverConfigs =
                proxy(system, configs + "ServerSessionConfigAdmin", GenericSessionConfigAdminMXBean.class);
        serverConfigs.newConfig("s1", "server");
        final ObjectName serverGroups = new ObjectName("com.talbetor.mbeans.mbeanservergroups:type=Admin,name=MBeanServerGroupAdmin");
        system.invoke(serverGroups, "newGroup", new Object[]{"g1"}, new String[]{"java.lang.String"});
        final ObjectName servers = new ObjectName("com.talbetor.mbeans.mbeanservers:type=Admin,name=MBeanServerAdmin");
        // Adds server "remote1" by name and JMX URL. The ServerCount of 3 checked below includes
        // it along with the group's existing servers, among them "platform".
        system.invoke(servers, "newServer", new Object[]{"remote1", "service:jmx:rmi:///jndi/rmi://localhost:1/jmxrmi"},
                      new String[]{"java.lang.String", "java.lang.String"});
        final GroupSessionContext context = group.getGroupSessionContext();
        // The lambda is evaluated by the group grammar and attached to the TimerAdmin MBean only,
        // which is why "mbeanCount" reads 1 below.
        context.getNotifListenerAdmin().newListener("l1", context.getGrammar().evalLambda(context, "#{ n -> return n; }"),
                context.getMBeanServerAdmin().getSystemMBeanServer().getMBean("com.talbetor.timers:type=Admin,name=TimerAdmin"));

        // Admin list attributes come back as CompositeData arrays with one row per child, so row 0
        // of "Timers" is "t1".
        assertEquals("t1", ((CompositeData[]) system.getAttribute(timers, "Timers"))[0].get("name"));
        // The new timer has no tasks scheduled yet.
        assertEquals(0, proxy(system, "com.talbetor.timers:type=Timers,name=t1", TimerMXBean.class).getTimerTaskCount());
        // The first server config's description names it in quotes, as "s1".
        assertTrue(serverConfigs.getSessionConfigs()[0].getDescription().contains("\"s1\""));
        assertEquals("c1", proxy(system, "com.talbetor.connections.sessionconfigs:type=ClientSessionConfigs,name=c1",
                                 ClientSessionConfigMXBean.class).getConfigName());
        assertEquals("g1", ((CompositeData[]) system.getAttribute(serverGroups, "Groups"))[0].get("name"));
        assertEquals(3, system.getAttribute(servers, "ServerCount"));
        assertEquals("service:platform", system.getAttribute(
                new ObjectName("com.talbetor.mbeans.mbeanservers:type=MBeanServers,name=platform"), "Url"));
        final ObjectName listeners = new ObjectName("com.talbetor.mbeans.notifications:type=Admin,name=NotifListenerAdmin");
        assertEquals(1, ((CompositeData[]) system.getAttribute(listeners, "Listeners"))[0].get("mbeanCount"));
        // The action comes back normalized: "#{ n -> return n; }" as entered reads "#{n -> return
        // n;}", without the spaces inside the braces.
        assertEquals("#{n -> return n;}", proxy(system, "com.talbetor.mbeans.notifications:type=NotifListeners,name=l1",
                                                NotifListenerMXBean.class).getAction());
        // No beacon was created, so the BeaconAdmin list is empty.
        assertEquals(0, ((CompositeData[]) system.getAttribute(
                new ObjectName("com.talbetor.beacons:type=Admin,name=BeaconAdmin"), "Beacons")).length);

        // The log MBean's name joins the group name and domain: "team" and "com.team" give
        // "team-com.team".
        final String logName = "com.talbetor.logging:type=Group,name=team-com.team";
        final BlockingQueue<Notification> received = new LinkedBlockingQueue<Notification>();
        // The listener is added before the invoke so the entry's notification gets queued.
        system.addNotificationListener(new ObjectName(logName), (n, handback) -> received.add(n), null, null);
        system.invoke(new ObjectName(logName), "addLogEntry", new Object[]{"Warn", "disk low"},
                      new String[]{"java.lang.String", "java.lang.String"});
        // Waits up to 5 s for the notification.
        final Notification n = received.poll(5, TimeUnit.SECONDS);
        assertEquals("talbetor.log.entry", n.getType());
        // The user data carries the level passed as the first argument, "Warn".
        assertEquals("Warn", n.getUserData());
        // Row 0 of the Log attribute holds the entry just added, and its "msg" contains the text
        // "disk low".
        assertTrue(((String) ((CompositeData[]) system.getAttribute(new ObjectName(logName), "Log"))[0].get("msg")).contains("disk low"));
    }
}
