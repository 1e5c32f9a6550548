/*
 * JMX bean for a single MBean server group, registered under type "MBeanServerGroups" and named by
 * the group's name. Adding and removing servers is passed to the wrapped group by server name, and
 * any StatementException becomes an OperationsException that keeps only the message. The count and
 * both listings ask the group for its MBeanServerGroupMember children on every call. They
 * therefore show current membership with nothing cached, as Data records or as text.
 */
package com.talbetor.mbeans.mbeans.mbeanservergroups;

import com.google.common.base.Function;
import com.talbetor.shellobjects.MBeanServerGroup;
import com.talbetor.shellobjects.MBeanServerGroupMember;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.MBeanSupport;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;
import java.util.Collection;

import javax.management.OperationsException;

public class MBeanServerGroupMBean
        extends MBeanSupport
        implements MBeanServerGroupMXBean {

    /**
     * Each record pairs the member's name with the connection description of the server it refers
     * to.
     */
    private static final ValueTransformer<MBeanServerGroupMember, Data>   dataTransformer = ValueTransformer.newValueTransformer(
            new Function<MBeanServerGroupMember, Data>() {
                @Override
                public Data apply(final MBeanServerGroupMember groupMember) {
                    return new Data(groupMember.getName(), groupMember.getServer()
                                                                      .getConnectionDesc());
                }
            });
    private static final ValueTransformer<MBeanServerGroupMember, String> textTransformer = ValueTransformer.newValueTransformer(
            new Function<MBeanServerGroupMember, String>() {
                @Override
                public String apply(final MBeanServerGroupMember groupMember) {
                    return groupMember.toString();
                }
            });
    /**
     * The group whose state every method reads or changes; it is fixed at construction.
     */
    private final MBeanServerGroup mbeanServerGroup;

    public MBeanServerGroupMBean(final MBeanServerGroup mbeanServerGroup) {
        this.mbeanServerGroup = mbeanServerGroup;
    }

    public MBeanServerGroup getMbeanServerGroup() {
        return this.mbeanServerGroup;
    }

    @Override
    protected String getMBeanType() {
        return "MBeanServerGroups";
    }

    @Override
    protected String getMBeanName() {
        // The bean name equals the group name, so a group "prod" is registered with the name
        // "prod".
        return String.format("%s", this.getName());
    }


    @Override
    public String getName() {
        return this.getMbeanServerGroup()
                   .getName();
    }

    @Override
    public String getDescription() {
        // The description is the group's own toString, so its format is set by MBeanServerGroup.
        return this.getMbeanServerGroup()
                   .toString();
    }

    @Override
    public void addServer(final String serverName)
            throws OperationsException {
        try {
            this.getMbeanServerGroup()
                .addServer(serverName);
        }
        catch(final StatementException e) {
            // The translation keeps only the message, so JMX clients need no knowledge of the
            // grammar's exception type.
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public void deleteServer(final String serverName)
            throws OperationsException {
        try {
            this.getMbeanServerGroup()
                .deleteServer(serverName);
        }
        catch(final StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public int getMBeanServerCount() {
        // The children are fetched on each call, so adding or deleting a server is reflected at
        // once.
        final Collection<MBeanServerGroupMember> groupMembers = this.getMbeanServerGroup()
                                                                    .getChildren(MBeanServerGroupMember.class);
        return groupMembers.size();
    }

    @Override
    public MBeanServerGroupMBean.Data[] getMBeanServers() {
        final Collection<MBeanServerGroupMember> groupMembers = this.getMbeanServerGroup()
                                                                    .getChildren(MBeanServerGroupMember.class);
        // Converts each member child into a Data record; an empty group gives an empty array.
        return dataTransformer.transform(groupMembers, Data.class);
    }

    @Override
    public String[] getMBeanServersAsText() {
        final Collection<MBeanServerGroupMember> groupMembers = this.getMbeanServerGroup()
                                                                    .getChildren(MBeanServerGroupMember.class);

        // Uses each member's toString, so the text format is set by MBeanServerGroupMember.
        return textTransformer.transform(groupMembers, String.class);
    }

    public static class Data {

        private final String name;
        private final String connectionDesc;

        @ConstructorProperties({"name", "connectionDesc"})
        public Data(final String name,
                    final String connectionDesc) {
            this.name = name;
            this.connectionDesc = connectionDesc;
        }

        public String getName() {
            return this.name;
        }

        public String getConnectionDesc() {
            return this.connectionDesc;
        }
    }

}
