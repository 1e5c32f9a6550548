/*
 * Represents one server login account as a persisted row of the users table, together with its
 * runtime wiring: its group, a per-user session context built on the group's context, a logging
 * MBean and, for superusers, root operations. An account is built in one of two ways. The full
 * constructor checks the name and then calls init(true); the persistence layer uses the
 * no-argument constructor, after which UserAdmin calls init(false). Both paths end in the
 * constructor-complete event. Its listener inserts the row only for a new account, then adds the
 * account to the admin's name and id maps and registers its MBeans. Deletion reverses those steps.
 */
package com.talbetor.shellobjects;

import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.dbms.TalbeTorDbmsUtils;
import com.talbetor.jmx.UserServerSessionContext;
import com.talbetor.mbeans.logging.UserLoggingMBean;
import com.talbetor.util.UpdateAction;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.dsji.util.HasObjectId;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.util.HasName;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "users")
public class User
        extends UserShellObject<User>
        implements HasName, HasObjectId, ReportOutput {
    private static final long serialVersionUID = 6402717346683565387L;

    /**
     * Created with the instance, so getUserLoggingMBean never returns null, even before init.
     * Transient fields are neither serialized nor persisted.
     */
    private final transient UserLoggingMBean userLoggingMBean = new UserLoggingMBean(this);
    /**
     * Tells a formal JID that was looked up and came back null apart from one never looked up; see
     * setFormalJid.
     */
    private final transient AtomicBoolean lookedUpJid = new AtomicBoolean(false);

    /**
     * Not persisted. It is rebuilt in init from usergroup_ref, or from the group name in the full
     * constructor.
     */
    private transient UserGroup userGroup = null;
    private transient String formalJid = null;
    /**
     * Stays null for non-superusers, so getRootOperations returns null for them.
     */
    private transient RootOperations rootOperations = null;

    // Persistence member variables
    @Id
    @SequenceGenerator(name = "users_seq", sequenceName = "users_user_id_seq")
    @GeneratedValue(generator = "users_seq", strategy = GenerationType.SEQUENCE)
    private long user_id = -1;
    @Column(name = "name")
    private String userName = null;
    private String password = null;
    /**
     * Key of the owning usergroups row. init(false) uses it to find the group, and
     * UserGroup.getUserList compares it to decide membership.
     */
    private long usergroup_ref = -1;
    private boolean superuser = false;
    private String jid = null;
    private String ssh = null;
    private String email = null;

    @Hidden
    public User() {
        super(null);

        addListener(new ShellObjectListener<User>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext context,
                                              final User user) throws StatementException {
                // Only a newly created account is inserted; an account loaded from the database
                // already has its row.
                if (constructorCall)
                    TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), context, user);

                // The map additions follow the insert, so the account becomes findable by name or
                // id only after it has been stored.
                user.getAdmin().addToNameMap(user);
                user.getAdmin().addToObjectIdMap(user);
                user.getUserSessionContext().initFromDbms();

                user.registerMBeans();
            }

            @Override
            public void onDelete(final DsjiSessionContext context, final User user) throws StatementException {
                // Removing the account from the maps first means lookups stop finding it before
                // its row and MBeans are gone.
                user.getAdmin().removeFromNameMap(user);
                user.getAdmin().removeFromObjectIdMap(user);
                TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), context, user);

                user.unregisterMBeans();
            }
        });
    }

    @Hidden
    public User(final String username,
                final String password,
                final String groupName,
                final boolean superuser,
                final String jid,
                final String email) throws StatementException {
        super(null);

        // Same listener as in the no-argument constructor; both must change together so that
        // created and loaded accounts behave alike.
        addListener(new ShellObjectListener<User>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext context,
                                              final User user) throws StatementException {
                if (constructorCall)
                    TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), context, user);

                user.getAdmin().addToNameMap(user);
                user.getAdmin().addToObjectIdMap(user);
                user.getUserSessionContext().initFromDbms();

                user.registerMBeans();
            }

            @Override
            public void onDelete(final DsjiSessionContext context, final User user) throws StatementException {
                user.getAdmin().removeFromNameMap(user);
                user.getAdmin().removeFromObjectIdMap(user);
                TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), context, user);

                user.unregisterMBeans();
            }
        });

        userName = username;
        this.password = password;
        // usergroup_ref is copied from the group resolved by name, so the stored key matches the
        // group this account was built with.
        userGroup = ServerBridgeConnection.getSingleton().getUserGroupAdmin().getUserGroup(groupName);
        usergroup_ref = getUserGroup().getUserGroupId();
        this.superuser = superuser;
        this.jid = jid;
        // The SSH name starts out equal to the user name until setSsh changes it.
        ssh = username;
        this.email = email;

        // Runs before init(true), so if the check throws, no context, MBean or row is created.
        TalbeTorDbmsUtils.checkForUniqueName(SessionPoolProvider.getDefault(), this);
        init(true);
    }

    /**
     * Called with true by the full constructor and with false after a load. The flag chooses how
     * the group is resolved and is passed on to the listener, which inserts only when it is true.
     */
    @Hidden
    public void init(final boolean constructorCall) throws StatementException {
        // After a load only the stored key is known, so the group is found by id. getGroupById
        // scans the group admin's map and throws if the group is not there, so groups must be
        // loaded before users.
        if (!constructorCall)
            userGroup = ServerBridgeConnection.getSingleton().getUserGroupAdmin().getGroupById(getGroupId());

        if (isSuperUser())
            rootOperations = new RootOperations(this);

        // Needs the group set above, because the user context is built on the group's session
        // context.
        setUserContext(new UserServerSessionContext(this, getUserGroup().getGroupSessionContext()));

        getUserSessionContext().init();

        // The logging MBean goes on the group's own JMX server, while the superuser
        // root-operations MBean below goes on the platform server.
        this.addMBean(getUserGroup().getJmxSystemMBeanServer(), getUserLoggingMBean());

        if (isSuperUser())
            this.addMBean(ServerBridgeConnection.getSingleton().getPlatformMBeanServer(),
                    getRootOperations().getRootOperationsMBean());

        // Fired last, so the listener sees a complete account whose context is already
        // initialised.
        fireConstructorCompleteEvent(constructorCall);
    }

    @Hidden
    @Override
    public long getUserId() {
        // Same value as getObjectId, namely user_id, which holds -1 until persistence sets it.
        return getObjectId();
    }

    @Hidden
    @Override
    public long getObjectId() {return user_id;}

    @Hidden
    public long getGroupId() {return usergroup_ref;}

    @Override
    public UserGroup getUserGroup() {
        return userGroup;
    }

    @Hidden
    @Override
    public String getName() {
        return getUserName();
    }

    public String getUserName() {return userName;}

    @Hidden
    public RootOperations getRootOperations() {return rootOperations;}

    @Hidden
    public String getPassword() {
        return password;
    }

    public boolean isSuperUser() {
        return superuser;
    }

    public String getEmail() {
        return email;
    }

    public String getJid() {
        return jid;
    }

    public String getSsh() {
        return ssh;
    }

    /**
     * Each setter rejects null or empty values. It then passes the column name, the new value and
     * the field assignment, wrapped as an UpdateAction, to update instead of assigning the field
     * directly.
     */
    @Hidden
    public void setPassword(final String newPassword) throws StatementException {
        Utils.checkNotNullOrEmpty(newPassword, "Password");
        update("password", newPassword, new UpdateAction() { @Override public void execute() {password = newPassword;}});
    }

    public void setSsh(final String newSsh) throws StatementException {
        Utils.checkNotNullOrEmpty(newSsh, "SSH");
        update("ssh", newSsh, new UpdateAction() { @Override public void execute() {ssh = newSsh;}});
    }

    public void setJid(final String newJid) throws StatementException {
        Utils.checkNotNullOrEmpty(newJid, "JID");
        update("jid", newJid, new UpdateAction() { @Override public void execute() {jid = newJid;}});
    }

    public void setEmail(final String newEmail) throws StatementException {
        Utils.checkNotNullOrEmpty(newEmail, "Email");
        update("email", newEmail, new UpdateAction() { @Override public void execute() {email = newEmail;}});
    }

    /**
     * Looks the logging MBean up by its full name through this account's system MBean server.
     */
    public MBean getUserLoggingMXBean() throws StatementException {
        return getSystemMBeanServer().getMBean(getUserLoggingMBean().getFullMBeanName());
    }

    @Hidden
    public UserLoggingMBean getUserLoggingMBean() {
        return userLoggingMBean;
    }

    @Hidden
    public boolean isJidLookedUp() {
        return lookedUpJid.get();
    }

    @Hidden
    public String getFormalJid() {
        return formalJid;
    }

    /**
     * Sets the flag even when formalJid is null, so isJidLookedUp reports true after any lookup
     * result, a null one included.
     */
    @Hidden
    public void setFormalJid(final String formalJid) {
        this.formalJid = formalJid;
        lookedUpJid.set(true);
    }

    @Hidden
    @Override
    public UserAdmin getAdmin() {
        // Not stored; every call goes to the shared bridge connection.
        return ServerBridgeConnection.getSingleton().getUserAdmin();
    }

    /**
     * val must be a User or the cast throws ClassCastException; only its user name is printed.
     */
    @Hidden
    @Override
    public String getReportOutput(final Object val) {
        return ((User) val).getUserName();
    }

    @Hidden
    public String getUserDesc() {
        // Gives the quoted name followed by JID, email and SSH name, each in brackets. For JID
        // a@h, email a@e and SSH name a, the result is the quoted name followed by " [a@h] [a@e]
        // [a]".
        return String.format("%s [%s] [%s] [%s]", Utils.quote(getName()), getJid(), getEmail(), getSsh());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + Utils.quote(getName());
    }
}
