/*
 * Wraps one ServerSessionConfig as a JMX MXBean. Calls that add and delete connectors by RMI name
 * or by URL, and calls on the two dynamic-connector flags, are forwarded to the config. Listings
 * are built from the config's SessionConfigMember children: getMembers fetches them on each call,
 * and getMembersByType narrows them to one member type through a Guava filter view. A static
 * transformer turns each member's toString() into a Data row or a plain string. The forwarding
 * calls that declare OperationsException rethrow failures as that exception, while the flag
 * getters pass through unwrapped.
 */
package com.talbetor.mbeans.connections.sessionconfigs;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.talbetor.shellobjects.ServerSessionConfig;
import com.talbetor.shellobjects.SessionConfigMember;
import com.melrotia.util.MBeanSupport;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;
import java.util.Collection;

import javax.management.OperationsException;

public class ServerSessionConfigMBean
    extends MBeanSupport
    implements ServerSessionConfigMXBean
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
     * Static and stateless, so one instance is shared by every bean; it makes one row per member,
     * described by the member's toString().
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

    /**
     * Same text as dataTransformer, as plain strings for the AsText attributes.
     */
    private static final ValueTransformer<SessionConfigMember, String> textTransformer
        = ValueTransformer.newValueTransformer(new Function<SessionConfigMember, String>()
        {
            @Override
            public String apply(SessionConfigMember member)
            {
                return member.toString();
            }
        });


    /**
     * Set once in the constructor; every attribute reads through it, so each read reflects the
     * config's state at that moment.
     */
    private final ServerSessionConfig serverSessionConfig;

    public ServerSessionConfigMBean(final ServerSessionConfig serverSessionConfig)
    {
        this.serverSessionConfig = serverSessionConfig;
    }

    private ServerSessionConfig getServerSessionConfig()
    {
        return this.serverSessionConfig;
    }

    @Override
    protected String getMBeanName()
    {
        // The config name serves both as this bean's MBean name and as the ConfigName attribute.
        return getServerSessionConfig().getName();
    }

    @Override
    protected String getMBeanType()
    {
        return "ServerSessionConfigs";
    }

    @Override
    public String getConfigName()
    {
        return getServerSessionConfig().getName();
    }

    @Override
    public String getDescription()
    {
        return getServerSessionConfig().toString();
    }

    @Override
    public void addServerConnectorByName(String rmiName)
        throws OperationsException
    {
        // Any Throwable from the config, unchecked ones included, becomes an OperationsException
        // with only its message. The cause is not kept, so a failure without a message reaches the
        // client with a null message.
        try
        {
            getServerSessionConfig().addServerConnectorByName(rmiName);
        }
        catch(Throwable e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public void deleteServerConnectorByName(final String rmiName)
        throws OperationsException
    {
        try
        {
            getServerSessionConfig().deleteServerConnectorByName(rmiName);
        }
        catch(Throwable e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public void addServerConnectorByUrl(final String url)
        throws OperationsException
    {
        try
        {
            getServerSessionConfig().addServerConnectorByUrl(url);
        }
        catch(Throwable e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public void deleteServerConnectorByUrl(final String url)
        throws OperationsException
    {
        try
        {
            getServerSessionConfig().deleteServerConnectorByUrl(url);
        }
        catch(Throwable e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    /**
     * This getter has no try/catch, so a runtime failure here reaches the JMX caller as thrown,
     * unlike in the setters.
     */
    @Override
    public boolean isDynamicConnectorByPidAllowed()
    {
        return getServerSessionConfig().isDynamicConnectorByPidAllowed();
    }

    @Override
    public boolean isDynamicConnectorByUrlAllowed()
    {
        return getServerSessionConfig().isDynamicConnectorByUrlAllowed();
    }

    /**
     * The setters declare OperationsException and wrap any failure in the config the same way as
     * the connector calls.
     */
    @Override
    public void setDynamicConnectorByPidAllowed(final boolean connectorByPidAllowed)
        throws OperationsException
    {
        try
        {
            getServerSessionConfig().setDynamicConnectorByPidAllowed(connectorByPidAllowed);
        }
        catch(Throwable e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public void setDynamicConnectorByUrlAllowed(final boolean connectorByUrlAllowed)
        throws OperationsException
    {
        try
        {
            getServerSessionConfig().setDynamicConnectorByUrlAllowed(connectorByUrlAllowed);
        }
        catch(Throwable e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    private Collection<SessionConfigMember> getMembers()
    {
        return getServerSessionConfig().getChildren(SessionConfigMember.class);
    }

    /**
     * Collections2.filter gives a live view, so the predicate runs when the transformer iterates
     * it, and == compares the type by identity. For members typed ServerConnectorByName,
     * ServerConnectorByUrl, ServerConnectorByName, asking for ServerConnectorByUrl keeps only the
     * second.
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
     * Unfiltered: every child member, whatever its type, whereas the listings below each select a
     * single type.
     */
    @Override
    public Data[] getAllConnectors()
    {
        return dataTransformer.transform(getMembers(), Data.class);
    }

    @Override
    public String[] getAllConnectorsAsText()
    {
        return textTransformer.transform(getMembers(), String.class);
    }

    /**
     * Members of type ServerConnectorByName only; getConnectorsByNameAsText returns the same
     * descriptions as strings.
     */
    @Override
    public Data[] getConnectorsByName()
    {
        return dataTransformer.transform(getMembersByType(SessionConfigMember.Type.ServerConnectorByName),
                                         Data.class);
    }

    @Override
    public String[] getConnectorsByNameAsText()
    {
        return textTransformer.transform(getMembersByType(SessionConfigMember.Type.ServerConnectorByName),
                                         String.class);
    }

    /**
     * Members of type ServerConnectorByUrl only; getConnectorsByUrlAsText returns the same
     * descriptions as strings.
     */
    @Override
    public Data[] getConnectorsByUrl()
    {
        return dataTransformer.transform(getMembersByType(SessionConfigMember.Type.ServerConnectorByUrl),
                                         Data.class);
    }

    @Override
    public String[] getConnectorsByUrlAsText()
    {
        return textTransformer.transform(getMembersByType(SessionConfigMember.Type.ServerConnectorByUrl),
                                         String.class);
    }
}
