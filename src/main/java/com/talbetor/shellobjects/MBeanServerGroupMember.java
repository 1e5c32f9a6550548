/*
 * Persists one server's membership in one MBeanServerGroup as a row that links the group id to the
 * server id. The group and server references are transient and are set only by init, which then
 * fires the constructor-complete event. A listener inserts new members, links the member as a
 * child of both the group and the server, and records it in the admin's id map. Deleting it
 * reverses those links and removes the row by the two reference columns.
 */
package com.talbetor.shellobjects;

import com.talbetor.dbms.TalbeTorDbmsUtils;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;

import java.sql.SQLException;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "mbeanservergroupmembers")
public class MBeanServerGroupMember
        extends GroupShellObject<MBeanServerGroupMember> {

    private static final long serialVersionUID = 5219585912166825875L;
    /**
     * Neither is persisted; after a reload both stay null until init supplies them.
     */
    private transient MBeanServerGroup group = null;
    private transient MBeanServer mbeanServer = null;

    @Id
    @SequenceGenerator(name = "mbeanservergroupmembers_seq", sequenceName = "mbeanservergroupmembers_member_id_seq")
    @GeneratedValue(generator = "mbeanservergroupmembers_seq", strategy = GenerationType.SEQUENCE)
    private long member_id = -1L;
    private long group_ref = -1L;
    private long server_ref = -1L;

    {
        this.addListener(new ShellObjectListener<MBeanServerGroupMember>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext sessionContext,
                                              final MBeanServerGroupMember member) throws StatementException {
                // The row is inserted only for a new member; reloaded members already have one.
                if (constructorCall)
                    TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, member);
                member.getGroup().addChild(member);
                // The member becomes a child of both sides, so either the group or the server can
                // reach it.
                member.getServer().addChild(member);
                member.getAdmin().addToObjectIdMap(member);
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext,
                                 final MBeanServerGroupMember member) throws StatementException {
                member.getGroup().removeChild(member);
                member.getServer().removeChild(member);
                member.getAdmin().removeFromObjectIdMap(member);
                // The row is matched on group_ref and server_ref together rather than on
                // member_id.
                TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(),
                                        MBeanServerGroupMember.this.getUserSessionContext(),
                                        member,
                                        "group_ref = ? AND server_ref = ?",
                                        new WhereArg(member.getGroupRef()),
                                        new WhereArg(member.getServerRef()));
            }
        });
    }

    @Hidden
    public MBeanServerGroupMember() {
        super(null);
    }

    @Hidden
    public MBeanServerGroupMember(final MBeanServerGroup group, final MBeanServer mbs)
            throws StatementException {
        super(group.getUserSessionContext());

        // Only the ids are stored in the row; the group must already hold its database id rather
        // than the -1 default.
        this.group_ref = group.getObjectId();
        this.server_ref = mbs.getObjectId();

        // true makes the listener insert the row and link the member.
        this.init(true, group, mbs);
    }

    @Hidden
    public void init(final boolean constructorCall, final MBeanServerGroup group, final MBeanServer mbs)
            throws StatementException {
        // The references are set before the event fires because the listener calls getGroup and
        // getServer.
        this.setGroupSessionContext(group.getGroupSessionContext());
        this.group = group;
        this.mbeanServer = mbs;
        this.fireConstructorCompleteEvent(constructorCall);
    }

    @Override
    public String getName() {
        // The member's name is its server's name, which is how groups find members with hasChild
        // and getChild; this depends on init having set the server.
        return this.getServer().getName();
    }

    @Hidden
    @Override
    public long getObjectId() {
        return this.member_id;
    }

    @Hidden
    public long getServerRef() {
        return this.server_ref;
    }

    @Hidden
    public long getGroupRef() {
        return this.group_ref;
    }

    public MBeanServerGroup getGroup() {
        return this.group;
    }

    public MBeanServer getServer() {
        return this.mbeanServer;
    }

    @Hidden
    @Override
    public MBeanServerGroupAdmin getAdmin() {
        return this.getMBeanServerGroupAdmin();
    }

    @Hidden
    public MBeanServer getServer(final Session session) throws SQLException {
        final List<MBeanServer> serverList =
                session.newObjectQuery(MBeanServer.class, true)
                        .execute("select * from mbeanservers where server_id = ?", new WhereArg(this.getServerRef()));
        return serverList.size() == 0 ? null : serverList.get(0);
    }

    @Override
    public String toString() {
        // Uses server_ref, which works even before init has set the server reference.
        return "MBeanServerGroupMember " + this.getServerRef();
    }
}
