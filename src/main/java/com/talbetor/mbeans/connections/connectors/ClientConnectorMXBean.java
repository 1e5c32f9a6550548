/*
 * JMX interface for one client connector, adding port, server URL, client count, a stop operation
 * and status messages to the common connector attributes.
 */
package com.talbetor.mbeans.connections.connectors;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
public interface ClientConnectorMXBean
        extends GenericConnectorMXBean {
    int getPort();

    boolean isDynamicConnector();

    String getMBeanServerUrl();

    int getCurrentClientCount();

    void stopClientConnector()
            throws OperationsException;

    String[] getConnectorStatusMsgs();
}
