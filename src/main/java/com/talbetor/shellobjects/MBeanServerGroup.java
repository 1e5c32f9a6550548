/*
 * Models a named, persisted set of JMX servers that belongs to one user group and queries all of
 * its servers as a unit. Creation and reload both go through init, which attaches the session
 * context, publishes the group's own MBean and fires the constructor-complete event. A listener
 * registered in the instance initializer reacts to that event: it stores new groups in the
 * database, links the group into its user group and the admin's name and id maps, and registers
 * MBeans. The delete event undoes each of these steps. Membership is held as
 * MBeanServerGroupMember children keyed by server name, and the aggregate queries below walk those
 * children.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.talbetor.dbms.HasNameForGroup;
import com.talbetor.dbms.TalbeTorDbmsUtils;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.mbeans.mbeanservergroups.MBeanServerGroupMBean;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.jmxql.JmxQLGrammar;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Entity
@Table(name = "mbeanservergroups")
public class MBeanServerGroup
        extends GroupShellObject<MBeanServerGroup>
        implements HasNameForGroup {

    private static final long serialVersionUID = -8622455125376128384L;
    private static final Log logger = LogFactory.getLog(MBeanServerGroup.class);
    /**
     * Built when the object is built and marked transient, so it is never persisted; init adds it
     * to the JMX system server.
     */
    private final transient MBeanServerGroupMBean mbeanServerGroupMBean = new MBeanServerGroupMBean(this);
    private final transient JmxQLGrammar jmxql = new JmxQLGrammar();

    @Id
    @SequenceGenerator(name = "mbeanservergroups_seq", sequenceName = "mbeanservergroups_group_id_seq")
    @GeneratedValue(generator = "mbeanservergroups_seq", strategy = GenerationType.SEQUENCE)
    private long group_id = -1L;
    private long usergroup_ref = -1L;
    private String name = null;

    {
        // The same listener serves both new and reloaded groups; constructorCall tells them apart.
        this.addListener(new ShellObjectListener<MBeanServerGroup>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext ctx,
                                              final MBeanServerGroup group) throws StatementException {
                // Only a freshly constructed group is inserted; a group reloaded by init(false,
                // ...) already has its row.
                if (constructorCall)
                    TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), ctx, group);
                group.getUserGroup().addChild(group);
                group.getAdmin().addToNameMap(group);
                group.getAdmin().addToObjectIdMap(group);
                group.registerMBeans();
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext,
                                 final MBeanServerGroup group) throws StatementException {
                // Undoes the creation steps: it unlinks from the user group and both admin maps
                // before deleting the row and unregistering MBeans.
                group.getUserGroup().removeChild(group);
                group.getAdmin().removeFromNameMap(group);
                group.getAdmin().removeFromObjectIdMap(group);
                TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, group);
                group.unregisterMBeans();
            }
        });
    }

    @Hidden
    public MBeanServerGroup() {
        // No session context is set here; init must be called before the group is linked or used.
        super(null);
    }

    @Hidden
    public MBeanServerGroup(final GroupSessionContext groupSessionContext,
                            final String name) throws StatementException {
        super(groupSessionContext);
        Utils.checkNotNullOrEmpty(name, "MBeanServerGroup name");

        // The owner and name are assigned before the uniqueness check because that check is passed
        // this object.
        this.usergroup_ref = groupSessionContext.getUserGroupId();
        this.name = name;
        TalbeTorDbmsUtils.checkForUniqueNameForGroup(SessionPoolProvider.getDefault(), this);

        // Passing true makes the listener insert the new row.
        init(true, groupSessionContext);
    }

    @Hidden
    public void init(final boolean constructorCall, final GroupSessionContext groupSessionContext)
            throws StatementException {
        // The context is set first, and the event fires last, so the listener works on a group
        // whose context and MBean are already in place.
        this.setGroupSessionContext(groupSessionContext);
        this.addMBean(this.getJmxSystemMBeanServer(), this.getMBeanServerGroupMBean());
        this.fireConstructorCompleteEvent(constructorCall);
    }

    @Hidden
    @Override
    public long getObjectId() {
        return this.group_id;
    }

    public long getGroupId() {
        return this.getObjectId();
    }

    @Hidden
    @Override
    public long getUserGroupId() {
        return this.usergroup_ref;
    }

    @Override
    public String getName() {
        return this.name;
    }

    private MBeanServerGroupMBean getMBeanServerGroupMBean() {
        return this.mbeanServerGroupMBean;
    }

    /**
     * Looks the group's MBean up on the system server by the full name of the MBean that init
     * added.
     */
    public MBean getMBeanServerGroupMXBean() throws StatementException {
        return this.getSystemMBeanServer().getMBean(this.getMBeanServerGroupMBean().getFullMBeanName());
    }

    @Hidden
    @Override
    public MBeanServerGroupAdmin getAdmin() {
        return this.getMBeanServerGroupAdmin();
    }

    /**
     * Each name is resolved and added in turn, so a failure on one name leaves the servers before
     * it already in the group.
     */
    public void addServers(final String... servers) throws StatementException {
        Utils.checkNotNull(servers, "MBeanServers");
        for (final String server : servers)
            this.addServer(server);
    }

    public void addServer(final String name) throws StatementException {
        Utils.checkNotNullOrEmpty(name, "MBeanServer name");
        // The name is resolved through the server admin; the lookup behaviour for an unknown name
        // is defined there.
        this.addServer(this.getMBeanServerAdmin().getServer(name));
    }

    public void addServers(final MBeanServer... servers) throws StatementException {
        Utils.checkNotNull(servers, "MBeanServers");
        // First check to make sure none are on list
        for (final MBeanServer mbs : servers)
            if (hasChild(MBeanServerGroupMember.class, mbs.getName()))
                throw new StatementException(mbs + " already present in group.");
        for (final MBeanServer mbs : servers)
            this.addServer(mbs);
    }

    public void addServer(final MBeanServer mbs) throws StatementException {
        Utils.checkNotNull(mbs, "MBeanServer");
        // Membership is keyed by server name, which is what MBeanServerGroupMember.getName
        // returns.
        if (this.hasChild(MBeanServerGroupMember.class, mbs.getName()))
            throw new StatementException(mbs + " already present in group.");
        // The result is not kept; the member's own constructor-complete listener inserts it and
        // links it to this group and the server.
        new MBeanServerGroupMember(this, mbs);
    }

    public void deleteServers(final String... servers) throws StatementException {
        Utils.checkNotNull(servers, "MBeanServers");
        for (final String server : servers)
            this.deleteServer(server);
    }

    public void deleteServer(final String name) throws StatementException {
        Utils.checkNotNullOrEmpty(name, "MBeanServer name");
        this.deleteServer(this.getMBeanServerAdmin().getServer(name));
    }

    public void deleteServers(final MBeanServer... servers) throws StatementException {
        Utils.checkNotNull(servers, "MBeanServers");
        for (final MBeanServer mbs : servers)
            this.deleteServer(mbs);
    }

    public void deleteServer(final MBeanServer mbs) throws StatementException {
        Utils.checkNotNull(mbs, "MBeanServer");
        final String name = mbs.getName();
        // The child is found by server name, matching how members are keyed.
        final MBeanServerGroupMember member = (MBeanServerGroupMember) this.getChild(MBeanServerGroupMember.class, name);
        if (member == null)
            throw new StatementException("MBeanServer " + Utils.quote(name) + " not member of group.");
        // The member's delete listener unlinks it from both parents and deletes its row.
        member.fireDeleteEvent();
    }

    public MBeanServer[] getServers() {
        final Collection<MBeanServerGroupMember> members = this.getChildren(MBeanServerGroupMember.class);
        final List<MBeanServer> serverList =
                Lists.newArrayList(Collections2.transform(members, new Function<MBeanServerGroupMember, MBeanServer>() {
                    @Override
                    public MBeanServer apply(final MBeanServerGroupMember member) {
                        return member.getServer();
                    }
                }));
        // Sorted by server name, so members "b" and "a" come back as [a, b] whatever order the
        // children are held in.
        Collections.sort(serverList, new Comparator<MBeanServer>() {
            @Override
            public int compare(final MBeanServer server1, final MBeanServer server2) {
                return server1.getName().compareTo(server2.getName());
            }
        });
        return serverList.toArray(new MBeanServer[serverList.size()]);
    }

    public int getServerCount() {
        // Counts member children directly, without resolving their servers.
        return this.getChildren(MBeanServerGroupMember.class).size();
    }

    public MBeanServer getServer(final String name) throws StatementException {
        Utils.checkNotNullOrEmpty(name, "MBeanServer name");
        final MBeanServerGroupMember member = (MBeanServerGroupMember) this.getChild(MBeanServerGroupMember.class, name);
        if (member == null)
            throw new StatementException("MBeanServer " + Utils.quote(name) + " not found in group.");
        return member.getServer();
    }

    public String[] getDomains() throws StatementException {
        final List<String> domainList = Lists.newArrayList();
        final Collection<MBeanServerGroupMember> members = this.getChildren(MBeanServerGroupMember.class);
        try {
            // Each domain is prefixed with the member's server name, so domain "java.lang" on
            // server "prod1" appears as "prod1:java.lang".
            for (final MBeanServerGroupMember member : members)
                for (final String domain : member.getServer().getJmxConnection().getDomains())
                    domainList.add(member.getName() + ":" + domain);
        }
        catch (IOException e) {
            // A connection failure on any server aborts the whole listing.
            throw new StatementException(e);
        }
        // A plain string sort orders by server name first and domain second.
        Collections.sort(domainList);
        return domainList.toArray(new String[domainList.size()]);
    }

    public Integer getMBeanCount() throws StatementException {
        // An empty group returns 0.
        int cnt = 0;
        try {
            final Collection<MBeanServerGroupMember> members = this.getChildren(MBeanServerGroupMember.class);
            for (final MBeanServerGroupMember member : members)
                cnt += member.getServer().getJmxConnection().getMBeanCount();
        }
        catch (IOException e) {
            throw new StatementException(e);
        }
        return cnt;
    }

    public MBean[] getMBeans() throws StatementException {
        // The overloads pass null for the name pattern and query they omit.
        return this.getMBeans(null);
    }


    public MBean[] getMBeans(final String name) throws StatementException {
        return this.getMBeans(name, null);
    }

    public MBean[] getMBeans(final String name, final String query) throws StatementException {
        // Both arguments are converted once and reused for every server.
        final ObjectName nameArg = MBeanServer.getObjectNameArg(name);
        final QueryExp queryArg = this.jmxql.asQueryExp(query);
        final List<MBean> mbeanList = Lists.newArrayList();
        final Collection<MBeanServerGroupMember> members = this.getChildren(MBeanServerGroupMember.class);
        try {
            for (final MBeanServerGroupMember member : members) {
                final MBeanServer mbs = member.getServer();
                final Set<ObjectName> objectNames = mbs.getJmxConnection().queryNames(nameArg, queryArg);
                // Each result keeps the server it came from, so an object name present on two
                // servers gives two MBeans.
                for (final ObjectName objectName : objectNames)
                    mbeanList.add(new MBean(mbs, objectName));
            }
        }
        catch (IOException e) {
            throw new StatementException(e);
        }
        // Results from all servers are merged and ordered by ObjectName.compareTo, not grouped by
        // server.
        Collections.sort(mbeanList, new Comparator<MBean>() {
            @Override
            public int compare(final MBean mBean1, final MBean mBean2) {
                return mBean1.getObjectName().compareTo(mBean2.getObjectName());
            }
        });
        return mbeanList.toArray(new MBean[mbeanList.size()]);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " " + Utils.quote(this.getName());
    }
}
