/*
 * Wraps one shell MBeanServer object as a management bean, and each attribute read goes straight
 * to that object, so values are live rather than cached. The two setters pass a new url or filter
 * on and turn the shell's StatementException into an OperationsException. For the superclass the
 * type is the fixed text "MBeanServers" and the name is the server's current name.
 * getNotificationInfoAsText is not declared here, so it comes from MBeanSupport.
 */
package com.talbetor.mbeans.mbeans.mbeanservers;

import com.talbetor.conf.TalbeTorNotifications;
import com.talbetor.shellobjects.MBeanServer;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.MBeanSupport;

import javax.management.MBeanNotificationInfo;
import javax.management.OperationsException;

/**
 * Management view of one shell MBeanServer: its connection settings and state. The JMX
 * connection reports connects and disconnects through fireConnectionStatusChange.
 */
public class MBeanServerMBean
        extends MBeanSupport
        implements MBeanServerMXBean {

    /**
     * Set once in the constructor; every getter and setter reads through it, so this bean keeps no
     * copy of the server's state.
     */
    private final MBeanServer mbeanServer;

    public MBeanServerMBean(final MBeanServer mbeanServer) {
        this.mbeanServer = mbeanServer;
    }

    public MBeanServer getMBeanServer() {
        return this.mbeanServer;
    }

    @Override
    protected String getMBeanType() {
        return "MBeanServers";
    }

    @Override
    protected String getMBeanName() {
        // Formatting with "%s" turns a null server name into the text "null" instead of passing
        // null on.
        return String.format("%s", this.getName());
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        // Advertises only the Connection set of notifications listed by TalbeTorNotifications.
        return TalbeTorNotifications.getMBeanNotificationInfo(TalbeTorNotifications.Connection);
    }

    @Override
    public String getName() {
        return this.getMBeanServer()
                   .getName();
    }

    @Override
    public String getDescription() {
        return this.getMBeanServer()
                   .toString();
    }

    @Override
    public String getConnectionDesc() {
        return this.getMBeanServer()
                   .getConnectionDesc();
    }

    @Override
    public String getHostName() {
        return this.getMBeanServer()
                   .getHostName();
    }

    @Override
    public boolean isConnected() {
        return this.getMBeanServer()
                   .isConnected();
    }

    @Override
    public String getUrl() {
        return this.getMBeanServer()
                   .getUrl();
    }

    @Override
    public void setUrl(final String url)
            throws OperationsException {
        try {
            this.getMBeanServer()
                .setUrl(url);
        }
        catch(final StatementException e) {
            // Only the message is carried over; the StatementException is not attached as the
            // cause.
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String getFilter() {
        return this.getMBeanServer()
                   .getFilter();
    }

    @Override
    public void setFilter(final String filter)
            throws OperationsException {
        try {
            this.getMBeanServer()
                .setFilter(filter);
        }
        catch(final StatementException e) {
            // As in setUrl, a filter the shell server rejects leaves only its message in the
            // OperationsException.
            throw new OperationsException(e.getMessage());
        }
    }
}
