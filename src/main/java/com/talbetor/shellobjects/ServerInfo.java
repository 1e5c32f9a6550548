/*
 * Gives a shell user one entry point to their user, group, admin and MBean objects, all resolved
 * through the user's session context, plus the server start time. Its report form and its string
 * form both show that start time.
 */
package com.talbetor.shellobjects;

import com.talbetor.TalbeTorServer;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.UserServerSessionContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.util.Hidden;

import java.util.Date;

public class ServerInfo implements ReportOutput {
    private final UserServerSessionContext userContext;

    @Hidden
    public ServerInfo(final UserServerSessionContext userContext) {
        this.userContext = userContext;
    }

    private UserServerSessionContext getUserContext() {
        return this.userContext;
    }

    private GroupSessionContext getGroupContext() {
        return this.getUserContext().getGroupSessionContext();
    }

    public User getUser() {
        return this.getUserContext().getUser();
    }

    public UserGroup getUserGroup() {
        return this.getGroupContext().getUserGroup();
    }

    public ServerAdmins getAdmins() {
        return this.getUserContext().getServerAdmins();
    }

    public ServerMBeans getMBeans() {
        return this.getUserContext().getServerMBeans();
    }

    public Date getStartTime() {
        // Builds a new Date on each call from the server singleton's start time, which Date(long)
        // treats as milliseconds since the epoch.
        return new Date(TalbeTorServer.getSingleton().getStartTime());
    }

    @Hidden
    @Override
    public String getReportOutput(final Object val) {
        // Casts val to ServerInfo, so a report must be requested with a ServerInfo value; any
        // other type throws ClassCastException.
        return String.format("TalbeTorServer started at %s", ((ServerInfo)val).getStartTime());
    }

    @Override
    public String toString() {
        return String.format("TalbeTorServer started at %s", this.getStartTime());
    }
}
