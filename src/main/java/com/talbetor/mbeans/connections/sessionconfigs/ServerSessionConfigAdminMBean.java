/*
 * Exposes a GenericSessionConfigAdmin that holds server session configs as a JMX bean, and fills
 * in the two listing methods the abstract base class leaves open. Both listings read the admin's
 * config collection on each call. Each config's toString() then goes through a static transformer
 * and becomes either a Data row or a plain string, so the two views show the same text.
 */
package com.talbetor.mbeans.connections.sessionconfigs;

import com.google.common.base.Function;
import com.talbetor.shellobjects.GenericSessionConfigAdmin;
import com.talbetor.shellobjects.ServerSessionConfig;
import com.melrotia.util.ValueTransformer;

import java.util.Collection;

public class ServerSessionConfigAdminMBean
    extends GenericSessionConfigAdminMBean
{
    /**
     * Each config's toString() becomes the description of one row.
     */
    private static final ValueTransformer<ServerSessionConfig, GenericSessionConfigAdminMBean.Data> dataTransformer
        = ValueTransformer.newValueTransformer(new Function<ServerSessionConfig, GenericSessionConfigAdminMBean.Data>()
        {
            @Override
            public GenericSessionConfigAdminMBean.Data apply(final ServerSessionConfig config)
            {
                return new GenericSessionConfigAdminMBean.Data(config.toString());
            }
        });

    /**
     * Gives the same text as dataTransformer without the Data wrapper.
     */
    private static final ValueTransformer<ServerSessionConfig, String> textTransformer
        = ValueTransformer.newValueTransformer(new Function<ServerSessionConfig, String>()
        {
            @Override
            public String apply(final ServerSessionConfig config)
            {
                return config.toString();
            }
        });

    public ServerSessionConfigAdminMBean(final GenericSessionConfigAdmin configAdmin)
    {
        super(configAdmin);
    }

    @Override
    protected String getMBeanType()
    {
        return "Admin";
    }

    /**
     * Shares the type "Admin" with the client admin bean, so this name is the value that tells the
     * two apart.
     */
    @Override
    protected String getMBeanName()
    {
        return "ServerSessionConfigAdmin";
    }

    /**
     * Data here resolves to the inherited GenericSessionConfigAdminMBean.Data, not
     * ServerSessionConfigMBean.Data, which matches the interface's return type.
     */
    @Override
    public Data[] getSessionConfigs()
    {
        final Collection<ServerSessionConfig> configs = getConfigAdmin().getConfigCollection();
        return dataTransformer.transform(configs, GenericSessionConfigAdminMBean.Data.class);
    }

    @Override
    public String[] getSessionConfigsAsText()
    {
        final Collection<ServerSessionConfig> configs = getConfigAdmin().getConfigCollection();
        return textTransformer.transform(configs, String.class);
    }
}
