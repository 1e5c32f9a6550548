/*
 * Base class for JMX admin beans that create, check, delete and count the session configs held by
 * one GenericSessionConfigAdmin. A subclass passes the admin to the constructor, supplies the
 * MBean type and name, and implements the two listing methods of GenericSessionConfigAdminMXBean.
 * This abstract class leaves those listing methods unimplemented.
 */
package com.talbetor.mbeans.connections.sessionconfigs;

import com.talbetor.shellobjects.GenericSessionConfigAdmin;
import com.melrotia.util.MBeanSupport;

import java.beans.ConstructorProperties;

import javax.management.OperationsException;

public abstract class GenericSessionConfigAdminMBean
    extends MBeanSupport
    implements GenericSessionConfigAdminMXBean
{

    /**
     * Same shape as the per-config Data classes. The "description" constructor property must keep
     * matching getDescription for MXBean reconstruction.
     */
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
     * Set once at construction; every operation reads through it, so this class keeps no copy of
     * the configs.
     */
    private final GenericSessionConfigAdmin configAdmin;

    protected GenericSessionConfigAdminMBean(final GenericSessionConfigAdmin configAdmin)
    {
        this.configAdmin = configAdmin;
    }

    protected GenericSessionConfigAdmin getConfigAdmin()
    {
        return this.configAdmin;
    }

    public void newConfig(final String configName,
                          final String authToken)
        throws OperationsException
    {
        // Failures from the admin, unchecked ones included, surface as OperationsException with
        // only the message text; the cause is not attached.
        try
        {
            getConfigAdmin().newConfig(configName, authToken);
        }
        catch(Throwable e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    public boolean hasConfig(final String configName)
    {
        return getConfigAdmin().hasConfig(configName);
    }

    public void deleteConfig(final String configName)
        throws OperationsException
    {
        try
        {
            getConfigAdmin().deleteConfig(configName);
        }
        catch(Throwable e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    /**
     * Counts the collection again on each read, so the count follows newConfig and deleteConfig
     * calls; with three configs held it returns 3.
     */
    public int getConfigCount()
    {
        return getConfigAdmin().getConfigCollection().size();
    }
}
