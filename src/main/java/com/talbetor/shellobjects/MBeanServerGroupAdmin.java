/*
 * Manages the MBeanServerGroups of one user group session: it creates them, finds them by name,
 * deletes them, and rebuilds them and their memberships from the database. Lookups go through the
 * inherited name map, which each group fills from its own constructor-complete listener. Deletion
 * fires the group's delete event, so the admin needs no separate cleanup.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Lists;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.mbeans.mbeanservergroups.MBeanServerGroupAdminMBean;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MBeanServerGroupAdmin
        extends GroupShellAdmin<MBeanServerGroup> {

    private static final Log logger = LogFactory.getLog(MBeanServerGroupAdmin.class);
    private final MBeanServerGroupAdminMBean mbeanServerGroupAdminMBean =
            new MBeanServerGroupAdminMBean(this);

    @Hidden
    public MBeanServerGroupAdmin(final GroupSessionContext groupSessionContext) {
        super(groupSessionContext);
    }

    @Hidden
    public MBeanServerGroupAdminMBean getMBeanServerGroupAdminMBean() {
        return this.mbeanServerGroupAdminMBean;
    }

    public MBean getMBeanServerGroupAdminMXBean() throws StatementException {
        return this.getSystemMBeanServer().getMBean(this.getMBeanServerGroupAdminMBean().getFullMBeanName());
    }

    public MBeanServerGroup newGroup(final String name) throws StatementException {
        Utils.checkNotNullOrEmpty(name, "MBeanServerGroup name");
        // The new group's listener inserts it and adds it to this admin's name map, so nothing is
        // added here.
        return new MBeanServerGroup(this.getGroupSessionContext(), name);
    }

    public MBeanServerGroup[] getMBeanServerGroups() {
        // Order follows the inherited name map's values.
        final List<MBeanServerGroup> serverList = Lists.newArrayList(this.getNameMapValues());
        return serverList.toArray(new MBeanServerGroup[serverList.size()]);
    }

    public boolean hasGroup(final String name) throws StatementException {
        Utils.checkNotNullOrEmpty(name, "MBeanServerGroup name");
        return this.containsName(name);
    }

    public MBeanServerGroup getGroup(final String name) throws StatementException {
        Utils.checkNotNullOrEmpty(name, "MBeanServerGroup name");
        return this.getFromNameMap(name);
    }

    public void deleteGroup(final String name) throws StatementException {
        // Any null returned by getGroup for an unknown name is rejected by the null check in the
        // overload.
        this.deleteGroup(this.getGroup(name));
    }

    public void deleteGroup(final MBeanServerGroup group) throws StatementException {
        Utils.checkNotNull(group, "MBeanServerGroup");
        group.fireDeleteEvent();
    }

    @Hidden
    public void initFromDbms() {
        Session session = null;

        try {
            session = SessionPoolProvider.getDefault().getReadOnlySession();

            final List<MBeanServerGroup> groupList =
                    session.newObjectQuery(MBeanServerGroup.class, true)
                            .execute("select * from mbeanservergroups where usergroup_ref = ?", new WhereArg(this.getUserGroupId()));
            for (final MBeanServerGroup group : groupList) {
                try {
                    // false keeps the listener from inserting rows that already exist while it
                    // relinks the group and registers its MBeans.
                    group.init(false, this.getGroupSessionContext());
                    logger.info(group + " retrieved.");
                }
                catch (StatementException e) {
                    // A group whose init fails is logged, and its members are still loaded below.
                    logger.error(this.getRetrieveError(group, e), e);
                }

                // Get associated MBeanServerGroupMember items
                final List<MBeanServerGroupMember> memberList =
                        session.newObjectQuery(MBeanServerGroupMember.class, true)
                                .execute("select * from mbeanservergroupmembers where group_ref = ?", new WhereArg(group.getObjectId()));

                final MBeanServerAdmin mbeanServerAdmin = this.getGroupSessionContext().getMBeanServerAdmin();

                for (final MBeanServerGroupMember member : memberList)
                    try {
                        // Each member row holds only the server id, which is resolved through the
                        // session's server admin.
                        final MBeanServer mbs = mbeanServerAdmin.getObjectById(member.getServerRef());
                        // The server admin is looked up before the member loop because the members
                        // need servers that are already loaded.
                        member.init(false, group, mbs);
                    }
                    catch (StatementException e) {
                        logger.error(this.getRetrieveError(member, e), e);
                    }
            }
        }
        catch (SQLException e) {
            // A database error logs only the message and skips any groups not yet processed; the
            // session is still closed in finally.
            logger.error("Error retrieving MBeanServerGroups - " + e.getMessage());
        }
        finally {
            Session.close(session);
        }
    }

}
