/*
 * Defines the variables of a group-server session as constants whose ValueSource computes each
 * value on every read. Most sources cast the session context of the passed Variables to
 * GroupSessionContext through getGroupContext and return one of its admins, or an array fetched
 * from such an admin. System and UserAdmin go to the ServerBridgeConnection singleton instead, and
 * now reads the clock. getVariables turns every constant into a VariableDescription named by
 * name(), so the constant names are the variable names.
 */
package com.talbetor.conf;

import com.google.common.collect.Lists;
import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.shellobjects.Beacon;
import com.talbetor.shellobjects.BeaconAdmin;
import com.talbetor.shellobjects.ClientConnectorAdmin;
import com.talbetor.shellobjects.ClientSessionConfig;
import com.talbetor.shellobjects.GenericConnectorContext;
import com.talbetor.shellobjects.GenericSessionConfigAdmin;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.MBeanServerAdmin;
import com.talbetor.shellobjects.MBeanServerGroup;
import com.talbetor.shellobjects.MBeanServerGroupAdmin;
import com.talbetor.shellobjects.NotifListener;
import com.talbetor.shellobjects.NotifListenerAdmin;
import com.talbetor.shellobjects.ServerConnectorAdmin;
import com.talbetor.shellobjects.ServerSessionConfig;
import com.talbetor.shellobjects.Timer;
import com.talbetor.shellobjects.TimerAdmin;
import com.talbetor.shellobjects.UserAdmin;
import com.talbetor.shellobjects.UserGroup;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.VariableDescription;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ValueSource;
import com.melrotia.dsji.shellobjects.GenericSystem;
import com.melrotia.dsji.shellobjects.Log;
import com.melrotia.dsji.shellobjects.Type;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Date;
import java.util.List;

public enum GroupServerSystemVariables {
    System(
            new ValueSource<GenericSystem>() {
                // Taken from the ServerBridgeConnection singleton, so it does not depend on the
                // session context and needs no cast.
                public GenericSystem getValue(final DsjiSessionContext context, final Variables variables) {
                    return ServerBridgeConnection.getSingleton().getGenericSystem();
                }
            }),

    GroupLog(
            new ValueSource<Log>() {
                @Override
                public Log getValue(DsjiSessionContext context, Variables variables) {
                    // Unlike the client enum's GroupLog, this goes through getGroupContext, so it
                    // throws ClassCastException for a session context that is not a
                    // GroupSessionContext.
                    return getGroupContext(variables).getLog();
                }
            }),

    UserAdmin(
            new ValueSource<UserAdmin>() {
                @Override
                public UserAdmin getValue(DsjiSessionContext context, Variables variables) {
                    // Like System, resolved through the bridge singleton rather than the group
                    // context; in the type argument above, UserAdmin names the imported type
                    // because type positions do not see the same-named constant.
                    return ServerBridgeConnection.getSingleton().getUserAdmin();
                }
            }),

    ServerConnectorAdmin(
            new ValueSource<ServerConnectorAdmin>() {
                public ServerConnectorAdmin getValue(final DsjiSessionContext context, final Variables variables) {
                    // This and the following admin constants each return one admin object from the
                    // group context; the arrays those admins hold are exposed by separate
                    // constants further down.
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    return groupSessionContext.getServerConnectorAdmin();
                }
            }),

    ClientConnectorAdmin(
            new ValueSource<ClientConnectorAdmin>() {
                public ClientConnectorAdmin getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    return groupSessionContext.getClientConnectorAdmin();
                }
            }),

    BeaconAdmin(
            new ValueSource<BeaconAdmin>() {
                public BeaconAdmin getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    return groupSessionContext.getBeaconAdmin();
                }
            }),

    TimerAdmin(
            new ValueSource<TimerAdmin>() {
                public TimerAdmin getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    return groupSessionContext.getTimerAdmin();
                }
            }),

    MBeanServerGroupAdmin(
            new ValueSource<MBeanServerGroupAdmin>() {
                public MBeanServerGroupAdmin getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    // The getter is spelled getMBeanServerGroupsAdmin with a plural, while the
                    // constant is singular.
                    return groupSessionContext.getMBeanServerGroupsAdmin();
                }
            }),

    ClientSessionConfigAdmin(
            new ValueSource<GenericSessionConfigAdmin>() {
                // Both session-config constants are typed as GenericSessionConfigAdmin; the client
                // and server variants differ only in which group-context getter supplies them.
                public GenericSessionConfigAdmin getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    return groupSessionContext.getClientSessionConfigAdmin();
                }
            }),

    ServerSessionConfigAdmin(
            new ValueSource<GenericSessionConfigAdmin>() {
                public GenericSessionConfigAdmin getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    return groupSessionContext.getServerSessionConfigAdmin();
                }
            }),

    MBeanServerAdmin(
            new ValueSource<MBeanServerAdmin>() {
                public MBeanServerAdmin getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    return groupSessionContext.getMBeanServerAdmin();
                }
            }),

    NotificationAdmin(
            new ValueSource<NotifListenerAdmin>() {
                public NotifListenerAdmin getValue(final DsjiSessionContext context, final Variables variables) {
                    // Exposed under the name NotificationAdmin although the object returned is a
                    // NotifListenerAdmin, because the variable name comes from the constant, not
                    // the type.
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    return groupSessionContext.getNotifListenerAdmin();
                }
            }),

    clientSessionConfigs(
            new ValueSource<ClientSessionConfig[]>() {
                public ClientSessionConfig[] getValue(final DsjiSessionContext context, final Variables variables) {
                    // This and the array variables below call the matching admin at each read, so
                    // the value reflects the admin at that moment rather than a snapshot taken
                    // when getVariables ran.
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    return groupSessionContext.getClientSessionConfigAdmin().getConfigs();
                }
            }),

    serverSessionConfigs(
            new ValueSource<ServerSessionConfig[]>() {
                public ServerSessionConfig[] getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    return groupSessionContext.getServerSessionConfigAdmin().getConfigs();
                }
            }),

    clientSessions(
            new ValueSource<GenericConnectorContext[]>() {
                public GenericConnectorContext[] getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    // Both session lists come from getSessionAdmin, an admin that has no variable
                    // of its own in this enum.
                    return groupSessionContext.getSessionAdmin().getClientSessions();
                }
            }),

    serverSessions(
            new ValueSource<GenericConnectorContext[]>() {
                public GenericConnectorContext[] getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    return groupSessionContext.getSessionAdmin().getServerSessions();
                }
            }),

    clientConnectors(
            new ValueSource<GenericConnectorContext[]>() {
                public GenericConnectorContext[] getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    // Same element type as clientSessions, GenericConnectorContext, but taken from
                    // the connector admins rather than the session admin.
                    return groupSessionContext.getClientConnectorAdmin().getClientConnectors();
                }
            }),

    serverConnectors(
            new ValueSource<GenericConnectorContext[]>() {
                public GenericConnectorContext[] getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    return groupSessionContext.getServerConnectorAdmin().getServerConnectors();
                }
            }),

    mbeanServers(
            new ValueSource<MBeanServer[]>() {
                public MBeanServer[] getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    // Lists servers from the same getMBeanServerAdmin getter that platform and
                    // system below use for single servers.
                    return groupSessionContext.getMBeanServerAdmin().getServers();
                }
            }),

    listeners(
            new ValueSource<NotifListener[]>() {
                public NotifListener[] getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    // Reads the listener array through getNotifListenerAdmin, the getter behind
                    // the NotificationAdmin variable.
                    return groupSessionContext.getNotifListenerAdmin().getListeners();
                }
            }),

    timers(
            new ValueSource<Timer[]>() {
                public Timer[] getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    // Reads timers through getTimerAdmin, the same getter the TimerAdmin variable
                    // uses.
                    return groupSessionContext.getTimerAdmin().getTimers();
                }
            }),

    beacons(
            new ValueSource<Beacon[]>() {
                public Beacon[] getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    // Beacons likewise come from getBeaconAdmin, the getter behind BeaconAdmin.
                    return groupSessionContext.getBeaconAdmin().getBeacons();
                }
            }),

    serverGroups(
            new ValueSource<MBeanServerGroup[]>() {
                public MBeanServerGroup[] getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    // Uses getMBeanServerGroupsAdmin, the same getter as MBeanServerGroupAdmin,
                    // then lists its groups.
                    return groupSessionContext.getMBeanServerGroupsAdmin().getMBeanServerGroups();
                }
            }),

    /**
     * The names platform and system equal TalbeTorConfig.PLATFORM and SYSTEM, the names isLocalName
     * treats as local servers.
     */
    platform(
            new ValueSource<MBeanServer>() {
                public MBeanServer getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    // Resolved through getPlatform at each read; the name match described in the
                    // Javadoc holds only while this constant keeps the name platform, since
                    // getVariables uses name().
                    return groupSessionContext.getMBeanServerAdmin().getPlatform();
                }
            }),

    system(
            new ValueSource<MBeanServer>() {
                public MBeanServer getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    // The constants system and System differ only by case; name() keeps that case,
                    // so "system" and "System" become two separate VariableDescription entries.
                    return groupSessionContext.getMBeanServerAdmin().getSystemMBeanServer();
                }
            }),

    groupVars(
            new ValueSource<Variables>() {
                public Variables getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    // Returns the Variables held by the group context, reached through the session
                    // context of the Variables passed in; the client enum's counterpart is named
                    // vars.
                    return groupSessionContext.getVariables();
                }
            }),

    types(
            new ValueSource<Type[]>() {
                public Type[] getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    // Queries the type manager each time the variable is read instead of caching
                    // the array.
                    return groupSessionContext.getTypeManager().getAllTypes();
                }
            }),

    userGroup(
            new ValueSource<UserGroup>() {
                public UserGroup getValue(final DsjiSessionContext context, final Variables variables) {
                    final GroupSessionContext groupSessionContext = getGroupContext(variables);
                    // The user group comes from the group context, unlike UserAdmin, which comes
                    // from the bridge singleton.
                    return groupSessionContext.getUserGroup();
                }
            }),

    now(
            new ValueSource<Date>() {
                // Each read creates a new Date from the current clock, so two reads can give
                // different times.
                public Date getValue(final DsjiSessionContext context, final Variables variables) {
                    // qualified because the enum constant "System" shadows java.lang.System
                    return new Date(java.lang.System.currentTimeMillis());
                }
            });

    /**
     * Set once per constant; Java enum serialization writes only the constant name, so transient
     * does not change what is serialized.
     */
    private final transient ValueSource<?> valueSource;

    GroupServerSystemVariables(final ValueSource<?> valueSource) {
        this.valueSource = valueSource;
    }

    /**
     * Private, so the sources leave the enum only through getVariables, wrapped in
     * VariableDescription.
     */
    private ValueSource<?> getValueSource() {
        return this.valueSource;
    }

    /**
     * Every group-context variable depends on this cast: the Variables passed to getValue must
     * belong to a GroupSessionContext, otherwise reading the variable throws ClassCastException.
     */
    private static GroupSessionContext getGroupContext(final Variables variables) {
        return (GroupSessionContext) variables.getSessionContext();
    }

    // CHECKSTYLE:OFF
    public static List<VariableDescription> getVariables()
            throws StatementException {
        // Unlike the lazy view in ClientSystemVariables, builds a new mutable ArrayList on each
        // call, one description per constant in declaration order; callers may modify it without
        // affecting the enum.
        final List<VariableDescription> varList = Lists.newArrayList();
        for (GroupServerSystemVariables var : values())
            varList.add(new VariableDescription(var.name(), var.getValueSource()));
        return varList;
    }
    // CHECKSTYLE:ON
}
