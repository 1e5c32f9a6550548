/*
 * Serves as the base for shell objects that act inside one user group. A group session context,
 * set through setGroupSessionContext after construction, supplies the user group, its id and the
 * group's admin objects, and each accessor below reaches them through it. The field starts null
 * and is transient, so it must be set (and set again after deserialization) before any other
 * getter runs; otherwise they throw NullPointerException.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.polydsl.util.HasName;
import com.melrotia.util.Hidden;
import com.melrotia.util.LogEntry;
import com.melrotia.util.LogLevel;

import org.apache.commons.logging.Log;

public abstract class GroupShellObject<T extends HasName>
    extends ShellObject<T>
{
    private static final long serialVersionUID = 818190676592881896L;

    /**
     * Not serialized, so it is null both right after construction and after deserialization until
     * the setter wires it in.
     */
    private transient GroupSessionContext groupSessionContext = null;

    @Hidden
    protected GroupShellObject(final DsjiSessionContext sessionContext)
    {
        super(sessionContext);
    }

    @Hidden
    public GroupSessionContext getGroupSessionContext()
    {
        return this.groupSessionContext;
    }

    @Hidden
    public void setGroupSessionContext(final GroupSessionContext groupSessionContext)
    {
        this.groupSessionContext = groupSessionContext;
    }

    @Hidden
    protected javax.management.MBeanServer getJmxSystemMBeanServer()
    {
        // Reached through the user group, whereas getSystemMBeanServer goes through the MBean
        // server admin and returns a different type.
        return getUserGroup().getJmxSystemMBeanServer();
    }

    @Hidden
    public UserGroup getUserGroup()
    {
        return this.getGroupSessionContext().getUserGroup();
    }

    @Hidden
    public long getUserGroupId()
    {
        return this.getGroupSessionContext().getUserGroupId();
    }

    @Override
    @Hidden
    public void addLogEntry(final Log log, final LogLevel logLevel, final boolean writeToXmpp,
                            final String msg) {
        // Entries go to the user group's logging MBean rather than to the inherited handling; the
        // caller's level and message are wrapped in a LogEntry whose second argument is null, and
        // writeToXmpp is passed along unchanged.
        getUserGroup().getUserGroupLoggingMBean().addLogEntry(log, writeToXmpp, new LogEntry(logLevel, null, msg));
    }

    protected MBeanServer getSystemMBeanServer() {
        return getMBeanServerAdmin().getSystemMBeanServer();
    }

    @Hidden
    public ClientSessionConfigAdmin getClientSessionConfigAdmin()
    {
        return this.getGroupSessionContext().getClientSessionConfigAdmin();
    }

    @Hidden
    public ServerSessionConfigAdmin getServerSessionConfigAdmin() {
        return this.getGroupSessionContext().getServerSessionConfigAdmin();
    }

    @Hidden
    public MBeanServerGroupAdmin getMBeanServerGroupAdmin() {
        return this.getGroupSessionContext().getMBeanServerGroupsAdmin();
    }

    @Hidden
    public MBeanServerAdmin getMBeanServerAdmin() {
        return this.getGroupSessionContext().getMBeanServerAdmin();
    }

    @Hidden
    public NotifListenerAdmin getNotificationAdmin() {
        return this.getGroupSessionContext().getNotifListenerAdmin();
    }

    @Hidden
    public BeaconAdmin getBeaconAdmin() {
        return this.getGroupSessionContext().getBeaconAdmin();
    }

    @Hidden
    public TimerAdmin getTimerAdmin() {
        return this.getGroupSessionContext().getTimerAdmin();
    }
}
