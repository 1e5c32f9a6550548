/*
 * Persists a named session configuration that belongs to one user group, as a row of the
 * sessionconfigs table. The full constructor validates and fills the fields, checks that the name
 * is unique within the group, then calls init with constructorCall true. The constructor-complete
 * event that init fires makes the listener insert the row. The no-argument constructor leaves the
 * fields to be loaded and expects init with false, which looks up the user group by its stored id.
 * Changes to the two connector flags and the auth token go through the inherited update, and
 * deletion removes the row through the onDelete listener.
 */
package com.talbetor.shellobjects;

import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.dbms.HasNameForGroup;
import com.talbetor.dbms.TalbeTorDbmsUtils;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.util.UpdateAction;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.dsji.util.HasObjectId;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.util.HasName;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "sessionconfigs")
public class SessionConfigInfo
        extends GroupShellObject<SessionConfigInfo> implements HasName, HasObjectId, HasNameForGroup {
    private static final long       serialVersionUID = 6402717346683565387L;

    /**
     * Runtime links that are not stored with the row: init restores userGroup from usergroup_ref,
     * while sessionConfig is only set through setSessionConfig.
     */
    private transient UserGroup          userGroup     = null;
    private transient GenericSessionConfig sessionConfig = null;


    @Id
    @SequenceGenerator(name = "sessionconfigs_seq", sequenceName = "sessionconfigs_sessionconfig_id_seq")
    @GeneratedValue(generator = "sessionconfigs_seq", strategy = GenerationType.SEQUENCE)
    private long                    sessionconfig_id = -1;
    private String                  name             = null;
    @Column(name = "authtoken") private String
                                authToken        = null;
    /**
     * Stored as the ordinal of GenericSessionConfigAdmin.Type, so reordering that enum changes
     * what existing rows mean; new objects default to the ClientSession ordinal.
     */
    @Column(name = "configtype") private int
            configType = GenericSessionConfigAdmin.Type.ClientSession.ordinal();
    /**
     * Id of the owning group; it stays -1 until the full constructor sets it from the group or it
     * is loaded from the row.
     */
    private long                    usergroup_ref    = -1;
    @Column(name = "pidallowed") private boolean
            dynamicConnectorByPidAllowed = false;
    @Column(name = "urlallowed") private boolean
            dynamicConnectorByUrlAllowed = false;


    /**
     * Used when a row is loaded, so there is no session context yet; init must be called
     * afterwards with constructorCall false, so the listener skips the insert and the group is
     * fetched by id.
     */
    @Hidden
    public SessionConfigInfo() {
        super(null);

        // Registered before any init call so that fireConstructorCompleteEvent reaches it; the
        // insert runs only when constructorCall is true.
        addListener(new ShellObjectListener<SessionConfigInfo>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall, final DsjiSessionContext context,
                                              final SessionConfigInfo config)
                    throws StatementException {
                if (constructorCall) {
                    TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), context, config);
                }
            }


            @Override
            public void onDelete(final DsjiSessionContext context, final SessionConfigInfo config)
                    throws StatementException {
                TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), context, config);
            }
        });
    }


    @Hidden
    public SessionConfigInfo(final DsjiSessionContext context, final UserGroup userGroup, final String configName,
                             final String authToken, final boolean dynamicConnectorByPidAllowed,
                             final boolean dynamicConnectorByUrlAllowed, final GenericSessionConfigAdmin.Type configType)
            throws StatementException {

        super(context);

        // Registered before init at the end of this constructor, so the insert happens only after
        // validation and the uniqueness check have passed.
        addListener(new ShellObjectListener<SessionConfigInfo>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall, final DsjiSessionContext context,
                                              final SessionConfigInfo config)
                    throws StatementException {
                if (constructorCall) {
                    TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), context, config);
                }

            }


            @Override
            public void onDelete(final DsjiSessionContext context, final SessionConfigInfo config)
                    throws StatementException {
                TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), context, config);
            }
        });

        // The name must be non-empty and must not equal "Dynamic"; either failure throws before
        // anything is stored.
        Utils.checkNotNullOrEmpty(configName, "Config name");
        if (configName.equals("Dynamic")) {
            throw new StatementException("Invalid configuration name: " + configName);
        }
        this.name = configName;
        this.authToken = authToken;
        this.userGroup = userGroup;
        this.dynamicConnectorByPidAllowed = dynamicConnectorByPidAllowed;
        this.dynamicConnectorByUrlAllowed = dynamicConnectorByUrlAllowed;
        this.configType = configType.ordinal();
        // Reads back the group just assigned, so userGroup must not be null here; the id is needed
        // before the uniqueness check and the insert.
        this.usergroup_ref = getUserGroup().getUserGroupId();

        // Runs before init, so a duplicate name within the group throws before any row is
        // inserted.
        TalbeTorDbmsUtils.checkForUniqueNameForGroup(SessionPoolProvider.getDefault(), this);

        init(userGroup.getGroupSessionContext(), true);
    }


    /**
     * Completes setup for both construction paths: it sets the group session context, resolves the
     * group by id when loading, then fires the constructor-complete event.
     */
    @Hidden
    public void init(final GroupSessionContext groupSessionContext, final boolean constructorCall)
            throws StatementException {

        setGroupSessionContext(groupSessionContext);

        // On the construction path userGroup already comes from the argument; a loaded object has
        // only usergroup_ref, so the group is fetched from the server bridge's user group admin.
        if (!constructorCall) {
            this.userGroup = ServerBridgeConnection.getSingleton().getUserGroupAdmin().getGroupById(getUserGroupId());
        }

        fireConstructorCompleteEvent(constructorCall);
    }


    @Override
    @Hidden
    public long getObjectId() {
        return sessionconfig_id;
    }


    @Override
    @Hidden
    public long getUserGroupId() {
        return usergroup_ref;
    }


    @Override
    @Hidden
    public UserGroup getUserGroup() {
        return userGroup;
    }


    @Override
    @Hidden
    public String getName() {
        return name;
    }


    @Hidden
    public String getAuthToken() {
        return authToken;
    }


    /**
     * Compares the stored ordinal with the constant's ordinal; a stored value that matches neither
     * type makes both this and isServerSession return false.
     */
    public boolean isClientSession() {
        return configType == GenericSessionConfigAdmin.Type.ClientSession.ordinal();
    }


    public boolean isServerSession() {
        return configType == GenericSessionConfigAdmin.Type.ServerSession.ordinal();
    }


    public boolean isDynamicConnectorByPidAllowed() {
        return dynamicConnectorByPidAllowed;
    }


    public void setDynamicConnectorByPidAllowed(final boolean newConnectorByPidAllowed) throws StatementException {
        // "pidallowed" is the column named by the field's @Column; update writes that column
        // before running the action that changes the field.
        update("pidallowed", newConnectorByPidAllowed, new UpdateAction() {
            @Override
            public void execute() {
                dynamicConnectorByPidAllowed = newConnectorByPidAllowed;
            }
        });
    }


    public boolean isDynamicConnectorByUrlAllowed() {
        return dynamicConnectorByUrlAllowed;
    }


    public void setDynamicConnectorByUrlAllowed(final boolean newConnectorByUrlAllowed) throws StatementException {
        update("urlallowed", newConnectorByUrlAllowed, new UpdateAction() {
            @Override
            public void execute() {
                dynamicConnectorByUrlAllowed = newConnectorByUrlAllowed;
            }
        });
    }


    /**
     * A null or empty token is rejected before any write; the new token goes to the authtoken
     * column and then to the field.
     */
    public void setAuthToken(final String newAuthToken) throws StatementException {
        Utils.checkNotNullOrEmpty(newAuthToken, "AuthToken");
        update("authtoken", newAuthToken, new UpdateAction() {
            @Override
            public void execute() {
                authToken = newAuthToken;
            }
        });
    }


    @Override
    @Hidden
    public GenericSessionConfigAdmin getAdmin() {
        return null;
    }


    @Hidden
    public void setSessionConfig(final GenericSessionConfig sessionConfig) {
        this.sessionConfig = sessionConfig;
    }


    @Hidden
    public GenericSessionConfig getSessionConfig() {
        return sessionConfig;
    }
}
