/*
 * Logging bean for one user, registered under type "User" and named by the user's name. After base
 * filtering it can also send the entry to that user over XMPP through the shell singleton.
 */
package com.talbetor.mbeans.logging;

import com.talbetor.shell.XmppShell;
import com.talbetor.shellobjects.User;
import com.melrotia.util.LogEntry;

import org.apache.commons.logging.Log;

public class UserLoggingMBean
        extends LoggingMBean
        implements UserLoggingMXBean {

    private final User user;

    public UserLoggingMBean(final User user) {
        super();
        this.user = user;
    }

    public User getUser() {
        return this.user;
    }

    public String getUserName() {
        return this.getUser()
                   .getName();
    }

    @Override
    protected String getMBeanType() {
        return "User";
    }

    @Override
    protected String getMBeanName() {
        return String.format("%s", this.getUser()
                                       .getName());
    }

    @Override
    public void addLogEntry(final Log log,
                            final boolean writeToXmpp,
                            final LogEntry logEntry) {

        super.addLogEntry(log, writeToXmpp, logEntry);

        // The send depends only on writeToXmpp, so an entry below this bean's threshold, and
        // therefore not queued, is still sent to the user.
        if(writeToXmpp)
            XmppShell.getSingleton()
                     .sendLogEntry(this.getUser(), logEntry.getXmppText());
    }
}
