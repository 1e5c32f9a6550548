/*
 * Server-session management interface: the generic session attributes plus operations to start a
 * server connector by pid, regex, name or URL, and to list the remote Java process ids as strings.
 */
package com.talbetor.mbeans.connections.sessions;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
@SuppressWarnings("RedundantThrows")
public interface ServerSessionMXBean extends GenericSessionMXBean {

    void startServerConnectorByPid(final int pid)
            throws OperationsException;

    void startServerConnectorByRegex(final String regexStr)
            throws OperationsException;

    void startServerConnectorByName(final String name)
            throws OperationsException;

    void startServerConnectorByUrl(final String urlStr)
            throws OperationsException;

    String[] getRemoteJavaPids()
            throws OperationsException;
}
