/*
 * Wraps one ClientSessionConfig as a JMX MXBean. It forwards calls that add and delete client
 * connectors to the config and lists the config's SessionConfigMember children. getMembers asks
 * the config for its children on each call, and getMembersByType narrows them to one member type
 * through a Guava filter view. A static transformer then turns each member's toString() into a
 * Data row or a plain string. Calls that can fail rethrow any failure as
 * javax.management.OperationsException carrying only the message.
 */
package com.talbetor.mbeans.connections.sessionconfigs;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.talbetor.shellobjects.ClientSessionConfig;
import com.talbetor.shellobjects.SessionConfigMember;
import com.melrotia.util.MBeanSupport;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;
import java.util.Collection;

import javax.management.OperationsException;

public class ClientSessionConfigMBean
    extends MBeanSupport
    implements ClientSessionConfigMXBean
{
    public static class Data
    {
        private final String description;

        @ConstructorProperties({ "description" })
        public Data(final String description)
        {
            this.description = description;
        }

        public String getDescription()
        {
            return this.description;
        }
    }

    /**
     * Static and stateless, so one instance serves every bean; each member's toString() becomes
     * the description of one row.
     */
    private static final ValueTransformer<SessionConfigMember, Data> dataTransformer
        = ValueTransformer.newValueTransformer(new Function<SessionConfigMember, Data>()
        {
            @Override
            public Data apply(final SessionConfigMember member)
            {
                return new Data(member.toString());
            }
        });

    private static final ValueTransformer<SessionConfigMember, String> textTransformer
        = ValueTransformer.newValueTransformer(new Function<SessionConfigMember, String>()
        {
            @Override
            public String apply(final SessionConfigMember member)
            {
                return member.toString();
            }
        });

    private final ClientSessionConfig clientSessionConfig;

    public ClientSessionConfigMBean(final ClientSessionConfig clientSessionConfig)
    {
        this.clientSessionConfig = clientSessionConfig;
    }

    private ClientSessionConfig getClientSessionConfig()
    {
        return this.clientSessionConfig;
    }

    @Override
    protected String getMBeanName()
    {
        // The config's name serves both as this bean's MBean name and as the ConfigName attribute,
        // so beans over two configs with the same name report the same name.
        return getClientSessionConfig().getName();
    }

    @Override
    protected String getMBeanType()
    {
        return "ClientSessionConfigs";
    }

    @Override
    public String getConfigName()
    {
        return getClientSessionConfig().getName();
    }

    @Override
    public String getDescription()
    {
        return getClientSessionConfig().toString();
    }

    @Override
    public void addClientConnector(final String name,
                                   final int port)
        throws OperationsException
    {
        // Any Throwable from the config, unchecked ones included, becomes an OperationsException
        // holding just the message; the cause and its stack trace are not attached.
        try
        {
            getClientSessionConfig().addClientConnector(name, port);
        }
        catch(Throwable e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public void deleteClientConnector(final String name,
                                      final int port)
        throws OperationsException
    {
        try
        {
            getClientSessionConfig().deleteClientConnector(name, port);
        }
        catch(Throwable e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    private Collection<SessionConfigMember> getMembers()
    {
        return getClientSessionConfig().getChildren(SessionConfigMember.class);
    }

    /**
     * Collections2.filter returns a live view, so the predicate runs while the transformer
     * iterates, not here, and == compares the type constant by identity. For members typed
     * ClientConnector, ServerConnectorByName, ClientConnector, asking for ClientConnector keeps
     * the first and the third.
     */
    private Collection<SessionConfigMember> getMembersByType(final SessionConfigMember.Type type)
    {
        return Collections2.filter(getMembers(), new Predicate<SessionConfigMember>()
        {
            @Override
            public boolean apply(final SessionConfigMember member)
            {
                return member.getMemberType() == type;
            }
        });
    }

    /**
     * Unfiltered: every child member, whatever its type. Unlike getClientConnectors, it is not
     * declared in ClientSessionConfigMXBean.
     */
    public Data[] getAllConnectors()
    {
        return dataTransformer.transform(getMembers(), Data.class);
    }

    public String[] getAllConnectorsAsText()
    {
        return textTransformer.transform(getMembers(), String.class);
    }

    @Override
    public Data[] getClientConnectors()
    {
        // Only members of type ClientConnector; getClientConnectorsAsText yields the same strings
        // without the Data wrapper.
        return dataTransformer.transform(getMembersByType(SessionConfigMember.Type.ClientConnector), Data.class);
    }

    @Override
    public String[] getClientConnectorsAsText()
    {
        return textTransformer.transform(getMembersByType(SessionConfigMember.Type.ClientConnector), String.class);
    }
}
