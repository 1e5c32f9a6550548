/*
 * Exposes a group's server admin over JMX. Creating, checking and deleting go through the
 * MBeanServerAdmin kept from the constructor, while the count and both listings go through the
 * base class's getShellAdmin. Each StatementException from the admin is rethrown as an
 * OperationsException carrying its message. getServers and getServersAsText run the same
 * getNameMapValues collection through two static ValueTransformers: one builds Data rows and the
 * other takes each server's toString.
 */
package com.talbetor.mbeans.mbeans.mbeanservers;

import com.google.common.base.Function;
import com.talbetor.conf.TalbeTorNotifications;
import com.talbetor.mbeans.AdminMBean;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.MBeanServerAdmin;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;

import javax.management.MBeanNotificationInfo;
import javax.management.OperationsException;

/**
 * Management front for creating, checking and deleting a group's servers; delegates to the server
 * admin and reports its failures as JMX exceptions. Connection changes of the group's servers are
 * sent from here as well.
 */
public class MBeanServerAdminMBean
        extends AdminMBean
        implements MBeanServerAdminMXBean {

    /**
     * Flattens a server to its name, its owning user group's name, its connection description and
     * whether it is connected.
     */
    private static final ValueTransformer<MBeanServer, Data>   dataTransformer = ValueTransformer.newValueTransformer(
            new Function<MBeanServer, Data>() {
                @Override
                public Data apply(final MBeanServer mbeanServer) {
                    // The arguments follow the order of Data's constructor: name, group name,
                    // connection description, connected flag.
                    return new Data(mbeanServer.getName(), mbeanServer.getUserGroup()
                                                                      .getName(),
                                    mbeanServer.getConnectionDesc(),
                                    mbeanServer.isConnected());
                }
            });
    private static final ValueTransformer<MBeanServer, String> textTransformer = ValueTransformer.newValueTransformer(
            new Function<MBeanServer, String>() {
                @Override
                public String apply(final MBeanServer mbeanServer) {
                    // The text form is whatever the server's own toString prints, so changing
                    // MBeanServer.toString changes this listing.
                    return mbeanServer.toString();
                }
            });
    /**
     * The same object is handed to the base class in the constructor; it is kept here with its own
     * type so the server-specific calls need no cast.
     */
    private final MBeanServerAdmin mbeanServerAdmin;

    public MBeanServerAdminMBean(final MBeanServerAdmin mbeanServerAdmin) {
        super(mbeanServerAdmin);
        this.mbeanServerAdmin = mbeanServerAdmin;
    }

    private MBeanServerAdmin getMBeanServerAdmin() {
        return this.mbeanServerAdmin;
    }

    @Override
    protected String getMBeanName() {
        return "MBeanServerAdmin";
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        // Advertises the notifications of the Connection kind, which fit the connection changes of
        // the group's servers sent from this bean.
        return TalbeTorNotifications.getMBeanNotificationInfo(TalbeTorNotifications.Connection);
    }

    @Override
    public int getServerCount() {
        // Counted through the base class's shell admin, not through the typed field.
        return this.getShellAdmin()
                   .getCount();
    }

    @Override
    public void deleteServer(final String name)
            throws OperationsException {
        try {
            this.getMBeanServerAdmin()
                .deleteServer(name);
        }
        catch(final StatementException e) {
            // Only the message crosses over; the StatementException is not attached as a cause, so
            // the JMX caller loses its type and stack trace.
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public void newServer(final String name,
                          final String url)
            throws OperationsException {
        try {
            // Name and url are passed on unchanged; an admin failure reaches the JMX caller as an
            // OperationsException with the same message.
            this.getMBeanServerAdmin()
                .newServer(name, url);
        }
        catch(final StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public boolean hasServer(final String name)
            throws OperationsException {
        try {
            // Even a lookup can throw StatementException, which becomes an OperationsException
            // rather than a false result.
            return this.getMBeanServerAdmin()
                       .hasServer(name);
        }
        catch(final StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public Data[] getServers() {
        // The Data array is sized to the collection, so an admin with no servers gives an empty
        // array, not null.
        return dataTransformer.transform(this.getShellAdmin()
                                             .getNameMapValues(), Data.class);
    }

    @Override
    public String[] getServersAsText() {
        // Built from the same collection as getServers, with one string per server and an empty
        // array when there are no servers.
        return textTransformer.transform(this.getShellAdmin()
                                             .getNameMapValues(), String.class);
    }

    /**
     * Open-type row for one server; the constructor annotation names match the getters so the
     * MXBean framework can rebuild it from composite data.
     */
    public static class Data {

        /**
         * Final values copied from the server when the listing is built, so a later connect or
         * disconnect does not change an existing row.
         */
        private final String  name;
        private final String  groupName;
        private final String  connectionDesc;
        private final boolean connected;

        /**
         * The names must follow the parameter order, because the framework passes the items by
         * position; renaming a getter means changing its name here too.
         */
        @ConstructorProperties({"name", "groupName", "connectionDesc", "connected"})
        public Data(final String name,
                    final String groupName,
                    final String connectionDesc,
                    final boolean connected) {
            this.name = name;
            this.groupName = groupName;
            this.connectionDesc = connectionDesc;
            this.connected = connected;
        }

        public String getName() {
            return this.name;
        }

        public String getGroupName() {
            return this.groupName;
        }

        public String getConnectionDesc() {
            return this.connectionDesc;
        }

        /**
         * The is-prefix gives the item name connected, matching the fourth constructor property.
         */
        public boolean isConnected() {
            return this.connected;
        }
    }
}
