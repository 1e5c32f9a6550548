/*
 * MBean for one user group. It reports the group's name, domain and users, and uses the group
 * itself as the scoreboard source for the inherited message statistics. Client-side statistics
 * work normally, but server transit refresh is a no-op here, so those transit fields stay at -1.
 */
package com.talbetor.mbeans.system;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.talbetor.mbeans.statistics.MessageStatistics;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserGroup;

import java.util.Collection;

public class UserGroupMBean
        extends MessageStatistics
        implements UserGroupMXBean {
    private final UserGroup userGroup;

    public UserGroupMBean(final UserGroup userGroup) {
        this.userGroup = userGroup;
    }

    public UserGroup getUserGroup() {
        return this.userGroup;
    }

    protected ScoreBoardSource getSource() {
        return this.userGroup;
    }

    protected String getMBeanType() {return "UserGroup";}

    /**
     * The group name doubles as the MBean name.
     */
    protected String getMBeanName() {return getGroupName();}

    public String getGroupName() {
        return getUserGroup().getName();
    }

    public String getDomainName() {
        return getUserGroup().getDomainName();
    }

    public int getUserCount() {
        return getUserGroup().getUserList().size();
    }

    /**
     * Collections2.transform returns a lazy view, so the size and toArray() calls read through to
     * the current user list.
     */
    public String[] getUsers() {
        final Collection<String> users = Collections2.transform(getUserGroup().getUserList(),
                                                   new Function<User, String>() {
                                                       public String apply(final User user) {
                                                           return user.getUserDesc();
                                                       }
                                                   });
        return users.toArray(new String[users.size()]);
    }

    /**
     * Left empty, so the to-server transit getters this class inherits always return the initial
     * -1.
     */
    protected void getToServerTransitInfo() {
    }
}
