/*
 * Persists one member of a session configuration as a row of sessionconfigmembers, linked to its
 * configuration by config_ref. A member is a connector specification with a type, a server value
 * and a port. init, called by the full constructor or after a row is loaded, sets the group
 * context and the configuration, derives the name from the server value and port, and fires the
 * constructor-complete event. That event inserts the row when constructorCall is true; in either
 * case it then attaches the member to its configuration and launches a connector on every session
 * of that configuration. Deletion stops the connectors recorded in the context map, detaches the
 * member and deletes its row by configuration and name.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Maps;
import com.talbetor.dbms.TalbeTorDbmsUtils;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.util.HasCreateMsg;
import com.melrotia.util.Utils;

import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "sessionconfigmembers")
public class SessionConfigMember extends GroupShellObject<SessionConfigMember> implements HasCreateMsg {
    private static final long serialVersionUID = -4649997665717751346L;

    private transient GenericSessionConfig sessionConfig = null;

    /**
     * Connectors started for this member, keyed by connector context name; a second context with
     * the same name replaces the first. It is a concurrent map, so stopConnectors can iterate
     * while entries are added or removed.
     */
    private final transient Map<String, GenericConnectorContext> connectorContextMap = Maps.newConcurrentMap();


    public enum Type {
        ServerConnectorByName, ServerConnectorByUrl, ServerConnectorByPid, ServerConnectorByRegex, ClientConnector
    }

    @Id
    @SequenceGenerator(name = "sessionconfigmembers_seq", sequenceName = "sessionconfigmembers_member_id_seq")
    @GeneratedValue(generator = "sessionconfigmembers_seq", strategy = GenerationType.SEQUENCE)
    private long   member_id   = -1;
    private long   config_ref  = -1;
    /**
     * Holds the name of a Type constant, which getMemberType turns back into the enum.
     */
    private String membertype  = null;
    private String name        = null;
    @Column(name = "servervalue") private String serverValue = null;
    private int    port        = -1;


    /**
     * Used for loaded rows; init must be called afterwards with the owning configuration, because
     * the listener dereferences getSessionConfig.
     */
    public SessionConfigMember() {
        super(null);

        addListener(new ShellObjectListener<SessionConfigMember>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall, final DsjiSessionContext sessionContext,
                                              final SessionConfigMember member)
                    throws StatementException {
                if (constructorCall) {
                    TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, member);
                }

                // Runs on both paths, so a member loaded from the table is attached and its
                // connectors launched just like a new one.
                member.getSessionConfig().addChild(member);
                member.startConnectors();
            }


            @Override
            public void onDelete(final DsjiSessionContext sessionContext, final SessionConfigMember member)
                    throws StatementException {
                member.stopConnectors();
                member.getSessionConfig().removeChild(member);
                // Deletes by config_ref and name rather than by member_id, so the name computed in
                // init must still match the stored row.
                TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), getUserSessionContext(), member,
                                        "config_ref = ? AND name = ?", new WhereArg(member.getConfigRef()),
                                        new WhereArg(member.getName()));
            }
        });
    }


    public SessionConfigMember(final GenericSessionConfig sessionConfig, final Type type, final String serverValue,
                               final int port, boolean persist) throws StatementException {
        super(sessionConfig.getUserSessionContext());

        addListener(new ShellObjectListener<SessionConfigMember>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall, final DsjiSessionContext sessionContext,
                                              final SessionConfigMember member)
                    throws StatementException {
                if (constructorCall) {
                    TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, member);
                }

                member.getSessionConfig().addChild(member);
                member.startConnectors();
            }


            @Override
            public void onDelete(final DsjiSessionContext sessionContext, final SessionConfigMember member)
                    throws StatementException {
                member.stopConnectors();
                member.getSessionConfig().removeChild(member);
                TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), getUserSessionContext(), member,
                                        "config_ref = ? AND name = ?", new WhereArg(member.getConfigRef()),
                                        new WhereArg(member.getName()));
            }
        });

        // These fields must be set before init, because init derives the name from serverValue and
        // port and the listener then inserts them.
        this.config_ref = sessionConfig.getObjectId();
        this.membertype = type.name();
        this.serverValue = serverValue;
        this.port = port;

        // Set before init so the persisted flag is in place when the constructor-complete listener
        // runs.
        setPersisted(persist);

        init(sessionConfig, true);
    }


    public void init(final GenericSessionConfig sessionConfig, final boolean constructorCall) throws StatementException {
        this.setGroupSessionContext(sessionConfig.getGroupSessionContext());
        this.sessionConfig = sessionConfig;
        this.name = getMemberName(getServerValue(), getPort());

        fireConstructorCompleteEvent(constructorCall);
    }


    /**
     * A port of zero or less means no port: ("db1", 0) gives "db1" and ("db1", 5432) gives
     * "db1:5432"; a null value formats as "null".
     */
    public static String getMemberName(final String value, final int port) {
        return (port <= 0)
               ? String.format("%s", value)
               : String.format("%s:%d", value, port);
    }


    private Map<String, GenericConnectorContext> getConnectorContextMap() {
        return this.connectorContextMap;
    }


    public void addConnectorContext(final GenericConnectorContext connectorContext) {
        getConnectorContextMap().put(connectorContext.getName(), connectorContext);
    }


    public void removeConnectorContext(final GenericConnectorContext connectorContext) {
        getConnectorContextMap().remove(connectorContext.getName());
    }


    @Override
    public String getName() {
        return name;
    }


    @Override
    public long getObjectId() {
        return member_id;
    }


    public GenericSessionConfig getSessionConfig() {
        return sessionConfig;
    }


    public Type getMemberType() {
        // Enum.valueOf throws IllegalArgumentException if the stored string is not the name of a
        // Type constant.
        return Type.valueOf(membertype);
    }


    public long getConfigRef() {
        return config_ref;
    }


    public int getPort() {
        return port;
    }


    public String getServerValue() {
        return serverValue;
    }


    @Override
    public GenericSessionConfigAdmin getAdmin() {
        return null;
    }


    @Override
    public String getCreateMsg(final Object obj) {
        return toString();
    }


    /**
     * Looks up the sessions registered under the configuration's name and asks each one to launch
     * a connector of this member's type; if there are no sessions, nothing starts.
     */
    public void startConnectors() {
        final SessionConfigInfo sessionConfigInfo = getSessionConfig().getSessionConfigInfo();
        final String name = sessionConfigInfo.getName();
        final List<? extends GenericSession> sessions = getSessionConfig().getSessionList(name);

        for (GenericSession session : sessions) {
            session.launchConnector(getMemberType(), getServerValue(), getPort(), false);
        }
    }


    /**
     * Stops only the connectors registered through addConnectorContext; it leaves their entries in
     * the map.
     */
    public void stopConnectors() {
        for (GenericConnectorContext connectorContext : getConnectorContextMap().values()) {
            connectorContext.stopConnector();
        }
    }


    @Override
    public String toString() {

        // For ServerConnectorByPid the text shows the port field instead of the server value; the
        // throw after the switch covers any constant the switch does not handle.
        switch (getMemberType()) {
            case ClientConnector:
                return String.format("Client connector for %s on port %d", Utils.quote(getServerValue()),
                                     getPort());

            case ServerConnectorByName:
                return "Server name connector " + Utils.quote(getServerValue());

            case ServerConnectorByUrl:
                return "Server url connector " + Utils.quote(getServerValue());

            case ServerConnectorByPid:
                return "Server pid connector " + getPort();

            case ServerConnectorByRegex:
                return "Server regex connector " + Utils.quote(getServerValue());
        }

        throw new InternalError("Invalid getMemberType() value: " + getMemberType());
    }
}
