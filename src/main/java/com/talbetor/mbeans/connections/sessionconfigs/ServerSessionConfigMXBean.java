/*
 * Declares the JMX management interface for one server session config. It covers the config's name
 * and description, adding and removing connectors by RMI name or by URL, the two dynamic-connector
 * flags, and connector listings as Data rows or plain text.
 */
package com.talbetor.mbeans.connections.sessionconfigs;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
public interface ServerSessionConfigMXBean
{
    String getConfigName();

    String getDescription();

    void addServerConnectorByName(String rmiName)
        throws OperationsException;

    void deleteServerConnectorByName(String rmiName)
        throws OperationsException;

    void addServerConnectorByUrl(String url)
        throws OperationsException;

    void deleteServerConnectorByUrl(String url)
        throws OperationsException;

    /**
     * The boolean getters use the "is" prefix, so together with the setters below they form the
     * read-write attributes DynamicConnectorByPidAllowed and DynamicConnectorByUrlAllowed.
     */
    boolean isDynamicConnectorByPidAllowed();

    boolean isDynamicConnectorByUrlAllowed();

    void setDynamicConnectorByPidAllowed(boolean connectorByPidAllowed)
        throws OperationsException;

    void setDynamicConnectorByUrlAllowed(boolean connectorByUrlAllowed)
        throws OperationsException;

    /**
     * Data arrays travel as CompositeData arrays with a description item. The AsText variants
     * return the same text as plain strings.
     */
    ServerSessionConfigMBean.Data[] getAllConnectors();

    String[] getAllConnectorsAsText();

    ServerSessionConfigMBean.Data[] getConnectorsByName();

    String[] getConnectorsByNameAsText();

    ServerSessionConfigMBean.Data[] getConnectorsByUrl();

    String[] getConnectorsByUrlAsText();
}
