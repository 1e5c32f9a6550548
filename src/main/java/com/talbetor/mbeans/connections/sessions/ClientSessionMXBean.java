/*
 * Client-session management interface: the generic session attributes plus starting a client
 * connector by name and port.
 */
package com.talbetor.mbeans.connections.sessions;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
public interface ClientSessionMXBean extends GenericSessionMXBean {

    void startClientConnector(final String name, final int port)
            throws OperationsException;
}
