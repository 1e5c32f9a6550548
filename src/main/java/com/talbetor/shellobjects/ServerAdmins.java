/*
 * Gathers, for one shell user's session, the group-level admin objects for sessions, session
 * configs, connectors, notification listeners, MBean servers, beacons and timers. Each getter
 * resolves the group session context afresh from the user context, so nothing is cached here. The
 * admins returned belong to whatever group that context reports at call time. In reports the
 * object shows only a fixed label.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.UserServerSessionContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.util.Hidden;

public class ServerAdmins implements ReportOutput {
    private final UserServerSessionContext userContext;

    @Hidden
    public ServerAdmins(final UserServerSessionContext userContext) {
        this.userContext = userContext;
    }

    private UserServerSessionContext getUserContext() {
        return this.userContext;
    }

    private GroupSessionContext getGroupContext() {
        return this.getUserContext().getGroupSessionContext();
    }

    public ClientSessionConfigAdmin getClientSessionConfigAdmin() {
        return this.getGroupContext().getClientSessionConfigAdmin();
    }

    public ServerSessionConfigAdmin getServerSessionConfigAdmin() {
        return this.getGroupContext().getServerSessionConfigAdmin();
    }

    /**
     * Despite the client prefix, this returns the group's single SessionAdmin.
     */
    public SessionAdmin getClientSessionAdmin() {
        return this.getGroupContext().getSessionAdmin();
    }

    public ClientConnectorAdmin getClientConnectorAdmin() {
        return this.getGroupContext().getClientConnectorAdmin();
    }

    public ServerConnectorAdmin getServerConnectorAdmin() {
        return this.getGroupContext().getServerConnectorAdmin();
    }

    public NotifListenerAdmin getNotifListenerAdmin() {
        return this.getGroupContext().getNotifListenerAdmin();
    }

    public MBeanServerAdmin getMBeanServerAdmin() {
        return this.getGroupContext().getMBeanServerAdmin();
    }

    public MBeanServerGroupAdmin getMBeanServerGroupsAdmin() {
        return this.getGroupContext().getMBeanServerGroupsAdmin();
    }

    public BeaconAdmin getBeaconAdmin() {
        return this.getGroupContext().getBeaconAdmin();
    }

    public TimerAdmin getTimerAdmin() {
        return this.getGroupContext().getTimerAdmin();
    }

    private MBeanServer getSystemMBeanServer() {
        return this.getMBeanServerAdmin().getSystemMBeanServer();
    }

    @Hidden
    @Override
    public String getReportOutput(final Object val) {
        return this.toString();
    }

    @Override
    public String toString() {
        return "TalbeTor Server Admins";
    }
}
