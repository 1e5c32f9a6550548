/*
 * An enum whose constants each own one TypeProxy, built once when the enum class initializes and
 * handed out unchanged by getTypeProxy. Most proxies are PojoProxy instances wrapping a serializer
 * taken from TalbeTorSerializers, a serializer built here, or just a class with or without a false
 * flag. The rest use the dedicated MBeanProxy, CompositeDataProxy and TabularDataProxy types.
 * Referencing TalbeTorSerializers constants here forces that enum to initialize first, so both
 * enums hold the same serializer objects.
 */
package com.talbetor.conf;

import com.talbetor.dbms.MBeanSerializer;
import com.talbetor.dbms.TypeSerializer;
import com.talbetor.jmx.CompositeDataProxy;
import com.talbetor.jmx.MBeanProxy;
import com.talbetor.jmx.TabularDataProxy;
import com.talbetor.shellobjects.ClientConnectorAdmin;
import com.talbetor.shellobjects.ClientConnectorContext;
import com.talbetor.shellobjects.ClientSession;
import com.talbetor.shellobjects.Mode;
import com.talbetor.shellobjects.ServerConnectorAdmin;
import com.talbetor.shellobjects.ServerConnectorContext;
import com.talbetor.shellobjects.ServerSession;
import com.talbetor.shellobjects.SessionAdmin;
import com.melrotia.dsji.type.PojoProxy;
import com.melrotia.dsji.type.PojoSerializer;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.type.TypeProxy;

import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularDataSupport;

/**
 * Registers each shell type with the type manager through a TypeProxy. Entries built from a
 * TalbeTorSerializers constant reuse that serializer, so values resolve from the calling session.
 */
public enum ServerTypes
        implements TypeManager.EnumHasTypeProxy {

    /**
     * These entries pass a TalbeTorSerializers constant's serializer into PojoProxy, so a change
     * to where a value comes from belongs in that enum rather than here.
     */
    RootOperations(new PojoProxy<>(TalbeTorSerializers.RootOperations)),
    ServerSystem(new PojoProxy<>(TalbeTorSerializers.ServerSystem)),
    ConsoleOutput(new PojoProxy<>(TalbeTorSerializers.ConsoleOutput)),
    /**
     * Type has no constant in TalbeTorSerializers and gets its own TypeSerializer instance.
     */
    Type(new PojoProxy<>(new TypeSerializer())),

    UserGroupAdmin(new PojoProxy<>(TalbeTorSerializers.UserGroupAdmin)),
    UserGroup(new PojoProxy<>(TalbeTorSerializers.UserGroup)),
    UserAdmin(new PojoProxy<>(TalbeTorSerializers.UserAdmin)),
    User(new PojoProxy<>(TalbeTorSerializers.User)),
    ServerInfo(new PojoProxy<>(TalbeTorSerializers.ServerInfo)),
    ServerAdmins(new PojoProxy<>(TalbeTorSerializers.ServerAdmins)),
    ServerMBeans(new PojoProxy<>(TalbeTorSerializers.ServerMBeans)),
    ClientSessionConfigAdmin(new PojoProxy<>(TalbeTorSerializers.ClientSessionConfigAdmin)),
    ClientSessionConfig(new PojoProxy<>(TalbeTorSerializers.ClientSessionConfig)),
    ServerSessionConfigAdmin(new PojoProxy<>(TalbeTorSerializers.ServerSessionConfigAdmin)),
    ServerSessionConfig(new PojoProxy<>(TalbeTorSerializers.ServerSessionConfig)),
    /**
     * Session and connector types have no serializer in TalbeTorSerializers; their proxies are
     * built from the class with the false flag.
     */
    SessionAdmin(new PojoProxy<>(SessionAdmin.class, false)),
    ClientSession(new PojoProxy<>(ClientSession.class, false)),
    ServerSession(new PojoProxy<>(ServerSession.class, false)),
    MBeanServerGroupAdmin(new PojoProxy<>(TalbeTorSerializers.MBeanServerGroupAdmin)),
    MBeanServerGroup(new PojoProxy<>(TalbeTorSerializers.MBeanServerGroup)),
    MBeanServerAdmin(new PojoProxy<>(TalbeTorSerializers.MBeanServerAdmin)),
    MBeanServer(new PojoProxy<>(TalbeTorSerializers.MBeanServer)),
    ClientConnectorAdmin(new PojoProxy<>(ClientConnectorAdmin.class, false)),
    ClientConnectorContext(new PojoProxy<>(ClientConnectorContext.class, false)),
    ServerConnectorAdmin(new PojoProxy<>(ServerConnectorAdmin.class, false)),
    ServerConentorContext(new PojoProxy<>(ServerConnectorContext.class, false)),
    NotificationListenerAdmin(new PojoProxy<>(TalbeTorSerializers.NotificationListenerAdmin)),
    NotificationListener(new PojoProxy<>(TalbeTorSerializers.NotificationListener)),
    BeaconAdmin(new PojoProxy<>(TalbeTorSerializers.BeaconAdmin)),
    Beacon(new PojoProxy<>(TalbeTorSerializers.Beacon)),
    /**
     * Mode is built from a fresh PojoSerializer over Mode.class rather than from a
     * TalbeTorSerializers constant, so none of that enum's session-context lookups apply to it.
     */
    Mode(new PojoProxy<>(new PojoSerializer(Mode.class))),
    Subscriber(new PojoProxy<>(TalbeTorSerializers.Subscriber)),
    TimerAdmin(new PojoProxy<>(TalbeTorSerializers.TimerAdmin)),
    Timer(new PojoProxy<>(TalbeTorSerializers.Timer)),
    TimerTask(new PojoProxy<>(TalbeTorSerializers.TimerTask)),

    // Builtin types
    MBeanProxy(new MBeanProxy(new MBeanSerializer())),
    CompositeData(new CompositeDataProxy()),
    TabularData(new TabularDataProxy()),

    /**
     * The concrete open-MBean support classes use the single-argument PojoProxy constructor,
     * without the boolean flag passed for the session and connector types.
     */
    CompositeDataSupport(new PojoProxy<>(CompositeDataSupport.class)),
    TabularDataSupport(new PojoProxy<>(TabularDataSupport.class)),

    MonitorInfo(new PojoProxy<>(MonitorInfo.class)),
    MemoryUsage(new PojoProxy<>(MemoryUsage.class)),
    MemoryNotificationInfo(new PojoProxy<>(MemoryNotificationInfo.class)),
    MemoryType(new PojoProxy<>(MemoryType.class)),
    ThreadInfo(new PojoProxy<>(ThreadInfo.class));

    /**
     * Runs once per constant during enum initialization, so each proxy object is created exactly
     * once for the life of the class.
     */
    private ServerTypes(final TypeProxy typeProxy) {
        this.typeProxy = typeProxy;
    }

    /**
     * Enum serialization writes only the constant's name, and deserialization returns the existing
     * constant, so transient does not change what a deserialized constant holds.
     */
    private final transient TypeProxy typeProxy;

    /**
     * Returns the single proxy instance stored at construction, never a new one.
     */
    @Override
    public TypeProxy getTypeProxy() {
        return this.typeProxy;
    }
}
