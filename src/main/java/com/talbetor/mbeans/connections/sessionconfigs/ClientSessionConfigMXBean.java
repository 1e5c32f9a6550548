package com.talbetor.mbeans.connections.sessionconfigs;

import javax.management.MXBean;
import javax.management.OperationsException;

/**
 * Getters map to read-only attributes. Data arrays are returned as CompositeData with a single
 * description item.
 */
@MXBean
public interface ClientSessionConfigMXBean
{
    String getConfigName();

    String getDescription();

    void addClientConnector(String name,
                            int port)
        throws OperationsException;

    void deleteClientConnector(String name,
                               int port)
        throws OperationsException;

    ClientSessionConfigMBean.Data[] getClientConnectors();

    String[] getClientConnectorsAsText();
}
