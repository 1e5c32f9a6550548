/*
 * Exposes a GenericSessionConfigAdmin that holds client session configs as a JMX bean, and fills
 * in the two listing methods the abstract base class leaves open. Both listings read the admin's
 * config collection on each call. Each config's toString() then goes through a static transformer
 * and becomes either a Data row or a plain string, so the two views carry the same text. Creating,
 * checking, deleting and counting configs come unchanged from GenericSessionConfigAdminMBean.
 */
package com.talbetor.mbeans.connections.sessionconfigs;

import com.google.common.base.Function;
import com.talbetor.shellobjects.ClientSessionConfig;
import com.talbetor.shellobjects.GenericSessionConfigAdmin;
import com.melrotia.util.ValueTransformer;

import java.util.Collection;

public class ClientSessionConfigAdminMBean
    extends GenericSessionConfigAdminMBean
{
    /**
     * Each config's toString() becomes the description item of one composite row.
     */
    private static final ValueTransformer<ClientSessionConfig, GenericSessionConfigAdminMBean.Data> dataTransformer
        = ValueTransformer.newValueTransformer(new Function<ClientSessionConfig, GenericSessionConfigAdminMBean.Data>()
        {
            @Override
            public GenericSessionConfigAdminMBean.Data apply(final ClientSessionConfig config)
            {
                return new GenericSessionConfigAdminMBean.Data(config.toString());
            }
        });

    /**
     * Gives the same text as dataTransformer without the Data wrapper; getSessionConfigsAsText
     * uses it.
     */
    private static final ValueTransformer<ClientSessionConfig, String> textTransformer
        = ValueTransformer.newValueTransformer(new Function<ClientSessionConfig, String>()
        {
            @Override
            public String apply(final ClientSessionConfig config)
            {
                return config.toString();
            }
        });

    public ClientSessionConfigAdminMBean(final GenericSessionConfigAdmin configAdmin)
    {
        super(configAdmin);
    }

    /**
     * The client and server admin beans both report the type "Admin", so the name below is the
     * only one of these two values that differs between them.
     */
    @Override
    protected String getMBeanType()
    {
        return "Admin";
    }

    @Override
    protected String getMBeanName()
    {
        return "ClientSessionConfigAdmin";
    }

    @Override
    public GenericSessionConfigAdminMBean.Data[] getSessionConfigs()
    {
        // The collection is fetched again on every read, so configs added through newConfig or
        // removed through deleteConfig show up at the next call.
        Collection<ClientSessionConfig> configs = getConfigAdmin().getConfigCollection();
        return dataTransformer.transform(configs, GenericSessionConfigAdminMBean.Data.class);
    }

    @Override
    public String[] getSessionConfigsAsText()
    {
        Collection<ClientSessionConfig> configs = getConfigAdmin().getConfigCollection();
        return textTransformer.transform(configs, String.class);
    }
}
