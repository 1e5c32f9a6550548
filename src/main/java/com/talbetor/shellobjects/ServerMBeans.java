/*
 * Lets a shell user fetch MBean handles for the server, the logging MBeans and each group-level
 * admin from the system MBean server. Every getter follows the same path. It resolves the owning
 * object through the user's session context, takes that object's MBean full name, and looks the
 * name up in the system MBean server reached through the MBeanServerAdmin. Nothing is cached, so
 * each call reflects the group context current at that moment, and any StatementException from the
 * lookup reaches the caller.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.UserServerSessionContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;

public class ServerMBeans implements ReportOutput {
    private final UserServerSessionContext userContext;

    @Hidden
    public ServerMBeans(final UserServerSessionContext userContext) {
        this.userContext = userContext;
    }

    private UserServerSessionContext getUserContext() {
        return this.userContext;
    }

    private GroupSessionContext getGroupContext() {
        return this.getUserContext().getGroupSessionContext();
    }

    private UserGroup getUserGroup() {
        return this.getGroupContext().getUserGroup();
    }

    private MBeanServer getSystemMBeanServer() {
        // Reached through the server admins rather than the group context directly, so every
        // lookup here uses the same MBeanServerAdmin that ServerAdmins hands out.
        return this.getUserContext().getServerAdmins().getMBeanServerAdmin().getSystemMBeanServer();
    }

    public MBean getTalbeTorServerMXBean() throws StatementException {
        // The server MBean hangs off the user group, not the user, so all users in one group look
        // up the same name.
        return this.getSystemMBeanServer().getMBean(this.getUserGroup().getTalbeTorServerMBean().getFullMBeanName());
    }

    public MBean getUserLoggingMXBean() throws StatementException {
        final User user = this.getUserContext().getUser();
        // Uses the calling user's own logging MBean, whereas getUserGroupLoggingMXBean below uses
        // the group's.
        return this.getSystemMBeanServer().getMBean(user.getUserLoggingMBean().getFullMBeanName());
    }

    public MBean getUserGroupLoggingMXBean() throws StatementException {
        return this.getSystemMBeanServer().getMBean(this.getUserGroup().getUserGroupLoggingMBean().getFullMBeanName());
    }

    private ServerAdmins getServerAdmins() {
        return this.getUserContext().getServerAdmins();
    }

    public MBean getBeaconAdminMXBean() throws StatementException {
        // The beacon, timer and notification listener admins come from the group context through
        // ServerAdmins, so these MBean names are per group.
        return this.getSystemMBeanServer().getMBean(this.getServerAdmins().getBeaconAdmin().getBeaconAdminMBean().getFullMBeanName());
    }

    public MBean getTimerAdminMXBean() throws StatementException {
        return this.getSystemMBeanServer().getMBean(this.getServerAdmins().getTimerAdmin().getTimerAdminMBean().getFullMBeanName());
    }

    public MBean getNotifListenerAdminMXBean() throws StatementException {
        return this.getSystemMBeanServer().getMBean(this.getServerAdmins().getNotifListenerAdmin().getNotifListenerAdminMBean().getFullMBeanName());
    }

    public MBean getSessionAdminMXBean() throws StatementException {
        // getClientSessionAdmin returns the group's single SessionAdmin; this looks up that
        // admin's MBean name.
        return this.getSystemMBeanServer().getMBean(this.getServerAdmins().getClientSessionAdmin().getSessionAdminMBean().getFullMBeanName());
    }

    public MBean getClientSessionConfigAdminMXBean() throws StatementException {
        // Client and server session config admins are separate objects with separate MBean names,
        // and each of these two methods takes its name from its own admin's MBean.
        return this.getSystemMBeanServer().getMBean(this.getServerAdmins()
                                                    .getClientSessionConfigAdmin()
                                                    .getClientSessionConfigAdminMBean()
                                                    .getFullMBeanName());
    }

    public MBean getServerSessionConfigAdminMXBean() throws StatementException {
        return this.getSystemMBeanServer().getMBean(this.getServerAdmins()
                                                    .getServerSessionConfigAdmin()
                                                    .getServerSessionConfigAdminMBean()
                                                    .getFullMBeanName());
    }

    public MBean getClientConnectorAdminMXBean() throws StatementException {
        return this.getSystemMBeanServer().getMBean(this.getServerAdmins()
                                                    .getClientConnectorAdmin()
                                                    .getClientConnectorAdminMBean()
                                                    .getFullMBeanName());
    }

    /**
     * Takes its name from the same ServerConnectorAdminMBean that
     * ServerConnectorAdmin.getServerConnectorAdminMXBean uses, so both paths look up the same
     * name.
     */
    public MBean getServerConnectorAdminMXBean() throws StatementException {
        return this.getSystemMBeanServer().getMBean(this.getServerAdmins()
                                                    .getServerConnectorAdmin()
                                                    .getServerConnectorAdminMBean()
                                                    .getFullMBeanName());
    }

    public MBean getMBeanServerAdminMXBean() throws StatementException {
        return this.getSystemMBeanServer().getMBean(this.getServerAdmins()
                                                    .getMBeanServerAdmin()
                                                    .getMBeanServerAdminMBean()
                                                    .getFullMBeanName());
    }

    public MBean getMBeanServerGroupsAdminMXBean() throws StatementException {
        return this.getSystemMBeanServer().getMBean(this.getServerAdmins()
                                                    .getMBeanServerGroupsAdmin()
                                                    .getMBeanServerGroupAdminMBean()
                                                    .getFullMBeanName());
    }

    @Hidden
    @Override
    public String getReportOutput(final Object val) {
        // val is ignored; the report always shows the fixed label from toString.
        return this.toString();
    }

    @Override
    public String toString() {
        return "TalbeTor Server MBeans";
    }
}
