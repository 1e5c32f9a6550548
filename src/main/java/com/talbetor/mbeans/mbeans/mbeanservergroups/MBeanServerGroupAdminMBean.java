/*
 * JMX admin bean for MBean server groups that passes create, check and delete requests to an
 * MBeanServerGroupAdmin. Any StatementException from those calls is turned into an
 * OperationsException that carries only its message. The count and listings are read from the
 * shell admin held by AdminMBean, which the constructor fills with the same admin object. Listings
 * are built fresh on each call, either as Data records or as each group's toString text.
 */
package com.talbetor.mbeans.mbeans.mbeanservergroups;

import com.google.common.base.Function;
import com.talbetor.mbeans.AdminMBean;
import com.talbetor.shellobjects.MBeanServerGroup;
import com.talbetor.shellobjects.MBeanServerGroupAdmin;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;

import javax.management.OperationsException;

public class MBeanServerGroupAdminMBean
        extends AdminMBean
        implements MBeanServerGroupAdminMXBean {

    /**
     * Each record holds the group's name, the name of its user group and its current server count.
     */
    private static final ValueTransformer<MBeanServerGroup, Data>   dataTransformer = ValueTransformer.newValueTransformer(
            new Function<MBeanServerGroup, Data>() {
                @Override
                public Data apply(final MBeanServerGroup mbeanServerGroup) {
                    return new Data(mbeanServerGroup.getName(), mbeanServerGroup.getUserGroup()
                                                                                .getName(),
                                    mbeanServerGroup.getServerCount());
                }
            });
    private static final ValueTransformer<MBeanServerGroup, String> textTransformer = ValueTransformer.newValueTransformer(
            new Function<MBeanServerGroup, String>() {
                @Override
                public String apply(final MBeanServerGroup mbeanServerGroup) {
                    return mbeanServerGroup.toString();
                }
            });
    /**
     * The same admin is also given to the superclass; this typed reference is needed for the
     * group-specific calls.
     */
    private final MBeanServerGroupAdmin mbeanServerGroupAdmin;

    public MBeanServerGroupAdminMBean(final MBeanServerGroupAdmin mbeanServerGroupAdmin) {
        super(mbeanServerGroupAdmin);
        this.mbeanServerGroupAdmin = mbeanServerGroupAdmin;
    }

    private MBeanServerGroupAdmin getMBeanServerGroupAdmin() {
        return this.mbeanServerGroupAdmin;
    }

    @Override
    protected String getMBeanName() {
        // A fixed name, so the bean identifies one admin for all groups.
        return "MBeanServerGroupAdmin";
    }

    @Override
    public int getGroupCount() {
        // Reads the count from the superclass's admin rather than the typed field; both refer to
        // the object passed to the constructor.
        return this.getShellAdmin()
                   .getCount();
    }

    @Override
    public void deleteGroup(final String name)
            throws OperationsException {
        try {
            this.getMBeanServerGroupAdmin()
                .deleteGroup(name);
        }
        catch(final StatementException e) {
            // Only the message crosses JMX; the original exception and its stack trace are not
            // attached.
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public void newGroup(final String name)
            throws OperationsException {
        try {
            this.getMBeanServerGroupAdmin()
                .newGroup(name);
        }
        catch(final StatementException e) {
            // Same translation as deleteGroup, so a client sees one exception type for failed
            // statements.
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public boolean hasGroup(final String name)
            throws OperationsException {
        try {
            return this.getMBeanServerGroupAdmin()
                       .hasGroup(name);
        }
        catch(final StatementException e) {
            // The check can fail with a StatementException as well as return false, and a failure
            // surfaces as an exception, not false.
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public Data[] getGroups() {
        // Converts the values of the admin's name map into a Data array in the order the map
        // returns them.
        return dataTransformer.transform(this.getShellAdmin()
                                             .getNameMapValues(), Data.class);
    }

    @Override
    public String[] getGroupsAsText() {
        return textTransformer.transform(this.getShellAdmin()
                                             .getNameMapValues(), String.class);
    }

    public static class Data {

        private final String name;
        private final String groupName;
        private final int    serverCount;

        @ConstructorProperties({"name", "groupName", "serverCount"})
        public Data(final String name,
                    final String groupName,
                    final int serverCount) {
            this.name = name;
            this.groupName = groupName;
            this.serverCount = serverCount;
        }

        public String getName() {
            return this.name;
        }

        public String getGroupName() {
            return this.groupName;
        }

        public int getServerCount() {
            return this.serverCount;
        }
    }
}
