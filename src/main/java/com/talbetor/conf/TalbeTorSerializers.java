/*
 * Supplies one Serializer per constant, whose getValue override fetches an object from the calling
 * session. VariableSerializer entries override getValue(context) and return a single object, while
 * ShellObjectSerializer entries override getValue(context, id) and pick one object out of many by
 * numeric id. Objects come from one of four places: the ServerBridgeConnection singleton, the
 * UserServerSessionContext itself, the bare DsjiSessionContext, or the GroupSessionContext reached
 * through getGroupContext. Every lookup except ConsoleOutput, UserGroupAdmin and UserAdmin casts
 * the context to UserServerSessionContext, so a context of another type fails with
 * ClassCastException.
 */
package com.talbetor.conf;

import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.dbms.ShellObjectSerializer;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.UserServerSessionContext;
import com.talbetor.shellobjects.Beacon;
import com.talbetor.shellobjects.BeaconAdmin;
import com.talbetor.shellobjects.ClientSessionConfig;
import com.talbetor.shellobjects.ClientSessionConfigAdmin;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.MBeanServerAdmin;
import com.talbetor.shellobjects.MBeanServerGroup;
import com.talbetor.shellobjects.MBeanServerGroupAdmin;
import com.talbetor.shellobjects.NotifListener;
import com.talbetor.shellobjects.NotifListenerAdmin;
import com.talbetor.shellobjects.RootOperations;
import com.talbetor.shellobjects.ServerAdmins;
import com.talbetor.shellobjects.ServerInfo;
import com.talbetor.shellobjects.ServerMBeans;
import com.talbetor.shellobjects.ServerSessionConfig;
import com.talbetor.shellobjects.ServerSessionConfigAdmin;
import com.talbetor.shellobjects.Subscriber;
import com.talbetor.shellobjects.Timer;
import com.talbetor.shellobjects.TimerAdmin;
import com.talbetor.shellobjects.TimerTask;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserAdmin;
import com.talbetor.shellobjects.UserGroup;
import com.talbetor.shellobjects.UserGroupAdmin;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.shellobjects.ConsoleOutput;
import com.melrotia.dsji.shellobjects.GenericSystem;
import com.melrotia.dsji.type.Serializer;
import com.melrotia.dsji.type.SerializerEnum;
import com.melrotia.dsji.type.VariableSerializer;
import com.melrotia.polydsl.grammar.StatementException;

public enum TalbeTorSerializers
        implements SerializerEnum {
    /**
     * Ignores the context and reads from the process-wide ServerBridgeConnection singleton, so the
     * result does not depend on which session asks.
     */
    UserGroupAdmin(new VariableSerializer<UserGroupAdmin>(UserGroupAdmin.class) {
        @Override
        public UserGroupAdmin getValue(final DsjiSessionContext userContext) {
            return ServerBridgeConnection.getSingleton().getUserGroupAdmin();
        }
    }),

    /**
     * Resolves through the session's user, so the group returned follows whichever user the
     * context holds; a null user would make this throw NullPointerException.
     */
    UserGroup(new VariableSerializer<UserGroup>(UserGroup.class) {
        @Override
        public UserGroup getValue(final DsjiSessionContext userContext) {
            return ((UserServerSessionContext) userContext).getUser().getUserGroup();
        }
    }),

    /**
     * Same singleton route as UserGroupAdmin, with no cast and no use of the context.
     */
    UserAdmin(new VariableSerializer<UserAdmin>(UserAdmin.class) {
        @Override
        public UserAdmin getValue(final DsjiSessionContext userContext) {
            return ServerBridgeConnection.getSingleton().getUserAdmin();
        }
    }),

    User(new VariableSerializer<User>(User.class) {
        @Override
        public User getValue(final DsjiSessionContext userContext) {
            return ((UserServerSessionContext) userContext).getUser();
        }
    }),

    /**
     * ServerInfo, ServerAdmins and ServerMBeans are each read straight off the cast session
     * context with one getter.
     */
    ServerInfo(new VariableSerializer<ServerInfo>(ServerInfo.class) {
        @Override
        public ServerInfo getValue(final DsjiSessionContext userContext) {
            return ((UserServerSessionContext) userContext).getServerInfo();
        }
    }),

    ServerAdmins(new VariableSerializer<ServerAdmins>(ServerAdmins.class) {
        @Override
        public ServerAdmins getValue(final DsjiSessionContext userContext) {
            return ((UserServerSessionContext) userContext).getServerAdmins();
        }
    }),

    ServerMBeans(new VariableSerializer<ServerMBeans>(ServerMBeans.class) {
        @Override
        public ServerMBeans getValue(final DsjiSessionContext userContext) {
            return ((UserServerSessionContext) userContext).getServerMBeans();
        }
    }),

    /**
     * Like UserGroup, this goes through getUser, so root operations are tied to the context's
     * current user.
     */
    RootOperations(new VariableSerializer<RootOperations>(RootOperations.class) {
        @Override
        public RootOperations getValue(final DsjiSessionContext userContext) {
            return ((UserServerSessionContext) userContext).getUser().getRootOperations();
        }
    }),

    /**
     * The only entry that calls a method of DsjiSessionContext itself, so it needs no cast and
     * works with any session context type.
     */
    ConsoleOutput(new VariableSerializer<ConsoleOutput>(ConsoleOutput.class) {
        @Override
        public ConsoleOutput getValue(final DsjiSessionContext userContext) {
            return userContext.getConsoleOutput();
        }
    }),

    /**
     * The constant name differs from the serialized class: the value is a GenericSystem returned
     * by getServerSystem.
     */
    ServerSystem(new VariableSerializer<GenericSystem>(GenericSystem.class) {
        @Override
        public GenericSystem getValue(final DsjiSessionContext userContext) {
            return ((UserServerSessionContext) userContext).getServerSystem();
        }
    }),


    // Group object

    BeaconAdmin(new VariableSerializer<BeaconAdmin>(BeaconAdmin.class) {
        @Override
        public BeaconAdmin getValue(final DsjiSessionContext userContext) {
            // Group-scoped entries from here on fetch their admin from the GroupSessionContext, so
            // their results depend on which group context the session context returns.
            final GroupSessionContext groupSessionContext = TalbeTorSerializers.getGroupContext(userContext);
            return groupSessionContext.getBeaconAdmin();
        }
    }),

    /**
     * Resolves one Beacon by numeric id through the beacon admin's getObjectById, whose
     * StatementException this override declares and passes on to the caller.
     */
    Beacon(new ShellObjectSerializer<Beacon>(Beacon.class) {
        @Override
        public Beacon getValue(final DsjiSessionContext userContext, final long id) throws StatementException {
            final GroupSessionContext groupSessionContext = TalbeTorSerializers.getGroupContext(userContext);
            return groupSessionContext.getBeaconAdmin().getObjectById(id);
        }
    }),

    /**
     * Subscribers have no admin of their own here; they are looked up in the beacon admin's
     * object-id map, using this serializer's class and the id.
     */
    Subscriber(new ShellObjectSerializer<Subscriber>(Subscriber.class) {
        @Override
        public Subscriber getValue(final DsjiSessionContext userContext, final long id) {
            final GroupSessionContext groupSessionContext = TalbeTorSerializers.getGroupContext(userContext);
            final BeaconAdmin beaconAdmin = groupSessionContext.getBeaconAdmin();
            // Unlike the getObjectById lookups, this path declares no StatementException, and the
            // cast narrows the map's result to Subscriber.
            return (Subscriber) beaconAdmin.getFromObjectIdMap(this.getSerializedClass(), id);
        }
    }),


    ClientSessionConfigAdmin(new VariableSerializer<ClientSessionConfigAdmin>(ClientSessionConfigAdmin.class) {
        @Override
        public ClientSessionConfigAdmin getValue(final DsjiSessionContext userContext) {
            final GroupSessionContext groupSessionContext = TalbeTorSerializers.getGroupContext(userContext);
            return groupSessionContext.getClientSessionConfigAdmin();
        }
    }),

    ServerSessionConfigAdmin(new VariableSerializer<ServerSessionConfigAdmin>(ServerSessionConfigAdmin.class) {
        @Override
        public ServerSessionConfigAdmin getValue(final DsjiSessionContext userContext) {
            final GroupSessionContext groupSessionContext = TalbeTorSerializers.getGroupContext(userContext);
            return groupSessionContext.getServerSessionConfigAdmin();
        }
    }),

    /**
     * Client and server session configs are each found by id in their own config admin from the
     * group context.
     */
    ClientSessionConfig(new ShellObjectSerializer<ClientSessionConfig>(ClientSessionConfig.class) {
        @Override
        public ClientSessionConfig getValue(final DsjiSessionContext userContext, final long id) throws StatementException {
            final GroupSessionContext groupSessionContext = TalbeTorSerializers.getGroupContext(userContext);
            return groupSessionContext.getClientSessionConfigAdmin().getObjectById(id);
        }
    }),


    ServerSessionConfig(new ShellObjectSerializer<ServerSessionConfig>(ServerSessionConfig.class) {
        @Override
        public ServerSessionConfig getValue(final DsjiSessionContext userContext, final long id) throws StatementException {
            final GroupSessionContext groupSessionContext = TalbeTorSerializers.getGroupContext(userContext);
            return groupSessionContext.getServerSessionConfigAdmin().getObjectById(id);
        }
    }),


    MBeanServerAdmin(new VariableSerializer<MBeanServerAdmin>(MBeanServerAdmin.class) {
        @Override
        public MBeanServerAdmin getValue(final DsjiSessionContext userContext) {
            final GroupSessionContext groupSessionContext = TalbeTorSerializers.getGroupContext(userContext);
            return groupSessionContext.getMBeanServerAdmin();
        }
    }),

    MBeanServer(new ShellObjectSerializer<MBeanServer>(MBeanServer.class) {
        @Override
        public MBeanServer getValue(final DsjiSessionContext userContext, final long id) throws StatementException {
            final GroupSessionContext groupSessionContext = TalbeTorSerializers.getGroupContext(userContext);
            return groupSessionContext.getMBeanServerAdmin().getObjectById(id);
        }
    }),

    /**
     * The group context getter is named getMBeanServerGroupsAdmin, and MBeanServerGroup below uses
     * the same getter for its id lookups.
     */
    MBeanServerGroupAdmin(new VariableSerializer<MBeanServerGroupAdmin>(MBeanServerGroupAdmin.class) {
        @Override
        public MBeanServerGroupAdmin getValue(final DsjiSessionContext userContext) {
            final GroupSessionContext groupSessionContext = TalbeTorSerializers.getGroupContext(userContext);
            return groupSessionContext.getMBeanServerGroupsAdmin();
        }
    }),

    MBeanServerGroup(new ShellObjectSerializer<MBeanServerGroup>(MBeanServerGroup.class) {
        @Override
        public MBeanServerGroup getValue(final DsjiSessionContext userContext, final long id) throws StatementException {
            final GroupSessionContext groupSessionContext = TalbeTorSerializers.getGroupContext(userContext);
            return groupSessionContext.getMBeanServerGroupsAdmin().getObjectById(id);
        }
    }),

    NotificationListenerAdmin(new VariableSerializer<NotifListenerAdmin>(NotifListenerAdmin.class) {
        @Override
        public NotifListenerAdmin getValue(final DsjiSessionContext userContext) {
            final GroupSessionContext groupSessionContext = TalbeTorSerializers.getGroupContext(userContext);
            return groupSessionContext.getNotifListenerAdmin();
        }
    }),

    /**
     * Listeners resolve through the listener admin's object-id map, like Subscriber, with the
     * serializer's own class passed alongside the id.
     */
    NotificationListener(new ShellObjectSerializer<NotifListener>(NotifListener.class) {
        @Override
        public NotifListener getValue(final DsjiSessionContext userContext, final long id) {
            final GroupSessionContext groupSessionContext = TalbeTorSerializers.getGroupContext(userContext);
            return (NotifListener) groupSessionContext.getNotifListenerAdmin().getFromObjectIdMap(this.getSerializedClass(), id);
        }
    }),

    TimerAdmin(new VariableSerializer<TimerAdmin>(TimerAdmin.class) {
        @Override
        public TimerAdmin getValue(final DsjiSessionContext userContext) {
            final GroupSessionContext groupSessionContext = TalbeTorSerializers.getGroupContext(userContext);
            return groupSessionContext.getTimerAdmin();
        }
    }),

    /**
     * Timers come from getObjectById, while TimerTask below uses the same timer admin's object-id
     * map instead.
     */
    Timer(new ShellObjectSerializer<Timer>(Timer.class) {
        @Override
        public Timer getValue(final DsjiSessionContext userContext, final long id) throws StatementException {
            final GroupSessionContext groupSessionContext = TalbeTorSerializers.getGroupContext(userContext);
            return groupSessionContext.getTimerAdmin().getObjectById(id);
        }
    }),

    /**
     * Timer tasks are looked up in the timer admin's object-id map rather than by getObjectById,
     * so no StatementException is declared.
     */
    TimerTask(new ShellObjectSerializer<TimerTask>(TimerTask.class) {
        @Override
        public TimerTask getValue(final DsjiSessionContext userContext, final long id) {
            final GroupSessionContext groupSessionContext = TalbeTorSerializers.getGroupContext(userContext);
            return (TimerTask) groupSessionContext.getTimerAdmin().getFromObjectIdMap(this.getSerializedClass(), id);
        }
    });

    /**
     * Each constant's serializer is created once during enum initialization and lives as long as
     * the class.
     */
    private TalbeTorSerializers(final Serializer<?> serializer) {
        this.serializer = serializer;
    }

    /**
     * As with any enum, serialization keeps only the constant name, so transient has no effect on
     * a deserialized constant's serializer.
     */
    private final transient Serializer<?> serializer;

    /**
     * ServerTypes wraps these same instances in its PojoProxy entries, so both enums refer to one
     * serializer object per type.
     */
    @Override
    public Serializer<?> getSerializer() {
        return this.serializer;
    }

    /**
     * Shared by every group-scoped entry, and callable from the anonymous constant bodies because
     * they are nested in this enum. The cast fails with ClassCastException if the context is not a
     * UserServerSessionContext.
     */
    private static GroupSessionContext getGroupContext(final DsjiSessionContext userContext) {
        return ((UserServerSessionContext) userContext).getGroupSessionContext();
    }
}
