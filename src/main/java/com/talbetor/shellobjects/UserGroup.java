/*
 * Represents a user group as a persisted row of the usergroups table, along with its runtime
 * parts: a dedicated JMX MBean server, a message score board, a group session context and the
 * MBeans that expose them. As with User, the full constructor checks the name and calls
 * init(true), while rows loaded by persistence get init(false) from UserGroupAdmin. init builds
 * the session context and MBeans, registers them on the group's own server and fires the
 * constructor-complete event. That event's listener inserts new groups, adds the group to the
 * admin's name and id maps and initialises the context from the database. Deleting a group undoes
 * this and releases its MBean server.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.talbetor.bridge.MessageScoreBoard;
import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.dbms.TalbeTorDbmsUtils;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.logging.UserGroupLoggingMBean;
import com.talbetor.mbeans.statistics.MessageStatistics;
import com.talbetor.mbeans.system.TalbeTorServerMBean;
import com.talbetor.mbeans.system.UserGroupMBean;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.dsji.util.HasObjectId;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.util.HasName;
import com.melrotia.util.Hidden;
import com.melrotia.util.LogEntry;
import com.melrotia.util.LogLevel;
import com.melrotia.util.Utils;

import java.io.Serializable;
import java.util.Collection;

import javax.management.MBeanServerFactory;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.commons.logging.Log;

@Entity
@Table(name = "usergroups")
public class UserGroup
        extends ShellObject<UserGroup>
        implements HasName, HasObjectId, ReportOutput, MessageStatistics.ScoreBoardSource, Serializable {
    private static final long serialVersionUID = -3002651996843558878L;

    /**
     * Created per group by MBeanServerFactory.createMBeanServer, which keeps a reference inside
     * the factory. The delete listener releases it so the factory no longer holds it once the
     * group is gone.
     */
    private final transient javax.management.MBeanServer systemJmxMBeanServer = MBeanServerFactory.createMBeanServer();
    /**
     * Per-group message statistics, handed out through getMessageScoreBoard.
     */
    private final transient MessageScoreBoard messageScoreBoard = new MessageScoreBoard();
    private final transient UserGroupLoggingMBean userGroupLoggingMBean = new UserGroupLoggingMBean(this);

    /**
     * This field and the two MBeans below are rebuilt on every init call and are null before init
     * runs.
     */
    private transient GroupSessionContext groupSessionContext = null;

    private transient TalbeTorServerMBean talbeTorServerMBean = null;
    private transient UserGroupMBean userGroupMBean = null;

    // Database bound members
    @Id
    @SequenceGenerator(name = "usergroups_seq", sequenceName = "usergroups_usergroup_id_seq")
    @GeneratedValue(generator = "usergroups_seq", strategy = GenerationType.SEQUENCE)
    private long usergroup_id = -1;
    private String name = null;
    private String domain = null;

    @Hidden
    public UserGroup() {
        super(null);

        addListener(new ShellObjectListener<UserGroup>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext context,
                                              final UserGroup group) throws StatementException {
                // Only a group created by the full constructor is inserted; loaded groups already
                // have their row.
                if (constructorCall)
                    TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), context, group);

                group.getAdmin().addToNameMap(group);
                group.getAdmin().addToObjectIdMap(group);
                // Runs after the map additions. The context it initialises was created in init
                // before the event fired.
                group.getGroupSessionContext().initFromDbms();

                group.registerMBeans();
            }

            @Override
            public void onDelete(final DsjiSessionContext context, final UserGroup group) throws StatementException {
                // The group leaves the maps and its row is deleted before its MBeans are
                // unregistered; its MBean server is released only after unregisterMBeans has run.
                group.getAdmin().removeFromNameMap(group);
                group.getAdmin().removeFromObjectIdMap(group);
                TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), context, group);

                group.unregisterMBeans();
                MBeanServerFactory.releaseMBeanServer(group.getJmxSystemMBeanServer());
            }
        });
    }

    @Hidden
    public UserGroup(final String name, final String domain) throws StatementException {
        super(null);

        // Same listener as in the no-argument constructor; both must change together so that
        // created and loaded groups behave alike.
        addListener(new ShellObjectListener<UserGroup>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext context,
                                              final UserGroup group) throws StatementException {
                if (constructorCall)
                    TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), context, group);

                group.getAdmin().addToNameMap(group);
                group.getAdmin().addToObjectIdMap(group);
                group.getGroupSessionContext().initFromDbms();

                group.registerMBeans();
            }

            @Override
            public void onDelete(final DsjiSessionContext context, final UserGroup group) throws StatementException {
                group.getAdmin().removeFromNameMap(group);
                group.getAdmin().removeFromObjectIdMap(group);
                TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), context, group);

                group.unregisterMBeans();
                MBeanServerFactory.releaseMBeanServer(group.getJmxSystemMBeanServer());
            }
        });

        this.name = name;
        this.domain = domain;

        // Runs before init(true), so a failing check leaves no context, MBean or row behind.
        TalbeTorDbmsUtils.checkForUniqueName(SessionPoolProvider.getDefault(), this);

        init(true);
    }

    /**
     * Builds a fresh context and fresh MBeans before initialising the context, because the admin
     * MBeans registered below are read from that context's admins.
     */
    @Hidden
    public void init(final boolean constructorCall) throws StatementException {
        groupSessionContext = new GroupSessionContext(this);
        talbeTorServerMBean = new TalbeTorServerMBean(this);
        userGroupMBean = new UserGroupMBean(this);

        getGroupSessionContext().init();

        final javax.management.MBeanServer system = getJmxSystemMBeanServer();
        final GroupSessionContext groupSessionContext = getGroupSessionContext();
        // Registers the context's admin MBeans, together with the group's logging, server and
        // group MBeans, on this group's own JMX server rather than the platform server.
        addMBean(system,
                groupSessionContext.getServerConnectorAdmin().getServerConnectorAdminMBean(),
                groupSessionContext.getClientConnectorAdmin().getClientConnectorAdminMBean(),
                groupSessionContext.getSessionAdmin().getSessionAdminMBean(),
                groupSessionContext.getClientSessionConfigAdmin().getClientSessionConfigAdminMBean(),
                groupSessionContext.getServerSessionConfigAdmin().getServerSessionConfigAdminMBean(),
                groupSessionContext.getNotifListenerAdmin().getNotifListenerAdminMBean(),
                groupSessionContext.getBeaconAdmin().getBeaconAdminMBean(),
                groupSessionContext.getTimerAdmin().getTimerAdminMBean(),
                groupSessionContext.getMBeanServerAdmin().getMBeanServerAdminMBean(),
                groupSessionContext.getMBeanServerGroupsAdmin().getMBeanServerGroupAdminMBean(),
                getUserGroupLoggingMBean(),
                getTalbeTorServerMBean(),
                getUserGroupMBean()
        );

        // Fired last, so the listener's initFromDbms and registerMBeans calls see the fully built
        // context.
        fireConstructorCompleteEvent(constructorCall);
    }

    @Hidden
    public GroupSessionContext getGroupSessionContext() {return groupSessionContext;}

    /**
     * MBeanServerAdmin and MBeanServer here are this package's shell types, not the
     * javax.management.MBeanServer that getJmxSystemMBeanServer returns.
     */
    private MBeanServerAdmin getMBeanServerAdmin() {
        return getGroupSessionContext().getMBeanServerAdmin();
    }

    private MBeanServer getSystemMBeanServer() {
        return getMBeanServerAdmin().getSystemMBeanServer();
    }

    @Hidden
    @Override
    public long getObjectId() {
        // Same value as getUserGroupId, which holds -1 until persistence sets usergroup_id.
        return getUserGroupId();
    }

    @Hidden
    public long getUserGroupId() {return usergroup_id;}

    @Override
    public String getName() {return name;}

    @Hidden
    public String getDomainName() {return domain;}

    @Hidden
    public javax.management.MBeanServer getJmxSystemMBeanServer() {return systemJmxMBeanServer;}

    @Hidden
    @Override
    public MessageScoreBoard getMessageScoreBoard() { return messageScoreBoard; }

    @Hidden
    public TalbeTorServerMBean getTalbeTorServerMBean() {return talbeTorServerMBean;}

    @Hidden
    public UserGroupMBean getUserGroupMBean() {return userGroupMBean;}

    public MBean getUserGroupLoggingMXBean() throws StatementException {
        // Both MXBean getters find their MBean by full name through the shell system MBean server
        // of the group's session context.
        return getSystemMBeanServer().getMBean(getUserGroupLoggingMBean().getFullMBeanName());
    }

    public MBean getUserGroupMXBean() throws StatementException {
        return getSystemMBeanServer().getMBean(getUserGroupMBean().getFullMBeanName());
    }

    @Hidden
    public Collection<User> getUserList() {
        // Membership is not stored on the group; it is worked out from each user's usergroup_ref.
        final UserAdmin userAdmin = ServerBridgeConnection.getSingleton().getUserAdmin();

        // Collections2.filter returns a live view, not a copy. It reflects later changes to the
        // user map, re-runs the predicate on every iteration, and size() walks all users.
        return Collections2.filter(userAdmin.getAllUsers(), new Predicate<User>() {
            @Override
            public boolean apply(final User user) {
                return user.getGroupId() == getUserGroupId();
            }
        });
    }

    public User[] getUsers() {
        // toArray takes a snapshot of the filtered view into a new array.
        final Collection<User> users = getUserList();
        return users.toArray(new User[users.size()]);
    }

    @Hidden
    public javax.management.MBeanServer getLocalJmxConnection(final String url) {
        // Only "service:platform", in any letter case, selects the platform MBean server from the
        // bridge connection; any other URL returns this group's own server.
        return url.equalsIgnoreCase("service:platform")
                ? ServerBridgeConnection.getSingleton().getPlatformMBeanServer()
                : getJmxSystemMBeanServer();
    }

    @Override
    @Hidden
    public UserGroupAdmin getAdmin() {
        return ServerBridgeConnection.getSingleton().getUserGroupAdmin();
    }

    @Override
    @Hidden
    public void addLogEntry(final Log log, final LogLevel logLevel, final boolean writeToXmpp, final String msg) {
        // The level and message are wrapped in a LogEntry and handed, with the log and the XMPP
        // flag, to the group's logging MBean.
        getUserGroupLoggingMBean().addLogEntry(log, writeToXmpp, new LogEntry(logLevel, null, msg));
    }

    @Hidden
    public UserGroupLoggingMBean getUserGroupLoggingMBean() {
        return userGroupLoggingMBean;
    }

    @Hidden
    @Override
    public String getReportOutput(final Object val) {
        // val must be a UserGroup. For a group named sales in domain corp, the result is the
        // quoted name, then " - ", then corp.
        return String.format("%s - %s", Utils.quote(((UserGroup) val).getName()), ((UserGroup) val).getDomainName());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + Utils.quote(getName());
    }
}
