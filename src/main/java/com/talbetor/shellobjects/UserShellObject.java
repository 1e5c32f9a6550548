/*
 * Base class for shell objects that act on behalf of one logged-in user. Every accessor starts
 * from the session context given to the constructor, narrowed to a UserServerSessionContext. From
 * there it walks either to the user or to the user's group and on to its MBean server admin and
 * system MBean server. Log entries are sent to the user's logging MBean rather than straight to
 * the log.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.UserServerSessionContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.polydsl.util.HasName;
import com.melrotia.util.Hidden;
import com.melrotia.util.LogEntry;
import com.melrotia.util.LogLevel;

import org.apache.commons.logging.Log;

public abstract class UserShellObject<T extends HasName>
        extends ShellObject<T> {

    private static final long serialVersionUID = -6582942768117084848L;

    /**
     * The context passed here must really be a UserServerSessionContext, since
     * getUserSessionContext casts it and would throw ClassCastException otherwise.
     */
    protected UserShellObject(final DsjiSessionContext userContext) {
        super(userContext);
    }

    @Override
    @Hidden
    public UserServerSessionContext getUserSessionContext() {
        return (UserServerSessionContext)super.getUserSessionContext();
    }

    /**
     * Each call walks the chain again from the session context; nothing is cached, so the result
     * tracks whatever the context currently holds.
     */
    protected GroupSessionContext getGroupSessionContext() {
        return getUserSessionContext().getGroupSessionContext();
    }

    protected MBeanServerAdmin getMBeanServerAdmin() {
        return getGroupSessionContext().getMBeanServerAdmin();
    }

    protected MBeanServer getSystemMBeanServer() {
        return getMBeanServerAdmin().getSystemMBeanServer();
    }

    @Hidden
    public User getUser() {
        return getUserSessionContext().getUser();
    }

    @Hidden
    public long getUserId() {
        return getUser().getObjectId();
    }

    @Hidden
    public UserGroup getUserGroup() {
        return getUserSessionContext().getUser().getUserGroup();
    }

    /**
     * Wraps the message in a LogEntry with no second argument and hands the writeToXmpp choice
     * through unchanged to the user's logging MBean.
     */
    @Override
    @Hidden
    public void addLogEntry(final Log log, final LogLevel logLevel, final boolean writeToXmpp, final String msg) {
        getUser().getUserLoggingMBean()
            .addLogEntry(log, writeToXmpp, new LogEntry(logLevel, null, msg));
    }
}
