/*
 * JMX interface for one server connector, adding a connection description and a stop operation to
 * the common attributes.
 */
package com.talbetor.mbeans.connections.connectors;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
public interface ServerConnectorMXBean
        extends GenericConnectorMXBean {
    String getConnectionDesc();

    void stopServerConnector()
            throws OperationsException;

    boolean isDynamicConnector();
}
