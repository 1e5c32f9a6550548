/*
 * Logging bean for a user group, registered under type "Group" with a name formed from the group's
 * name and domain. Each entry it accepts goes through the base filtering and is then passed to the
 * logging bean of each user currently in the group.
 */
package com.talbetor.mbeans.logging;

import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserGroup;
import com.melrotia.util.LogEntry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserGroupLoggingMBean
        extends LoggingMBean
        implements UserGroupLoggingMXBean {

    private static final Log       logger = LogFactory.getLog(UserGroupLoggingMBean.class);
    private final UserGroup userGroup;

    public UserGroupLoggingMBean(final UserGroup userGroup) {
        super();
        this.userGroup = userGroup;
    }

    public UserGroup getUserGroup() {
        return this.userGroup;
    }

    public String getGroupName() {
        return this.getUserGroup()
                   .getName();
    }

    public String getGroupDomainName() {
        return this.getUserGroup()
                   .getDomainName();
    }

    @Override
    protected String getMBeanType() {
        return "Group";
    }

    @Override
    protected String getMBeanName() {
        // For a group "admins" in domain "corp" this yields "admins-corp".
        return String.format("%s-%s",
                             this.getUserGroup()
                                 .getName(),
                             this.getUserGroup()
                                 .getDomainName());
    }

    @Override
    public void addLogEntry(final Log log,
                            final boolean writeToXmpp,
                            final LogEntry logEntry) {
        // The group's own threshold decides only whether the group queues and notifies; the loop
        // below runs for every entry.
        super.addLogEntry(log, writeToXmpp, logEntry);

        // Each user's bean gets a null Log, so the entry is not written again, along with the
        // caller's XMPP flag; each user bean applies its own threshold.
        for(final User user : this.getUserGroup()
                                  .getUsers()) {
            user.getUserLoggingMBean()
                .addLogEntry(null, writeToXmpp, logEntry);
        }
    }
}
