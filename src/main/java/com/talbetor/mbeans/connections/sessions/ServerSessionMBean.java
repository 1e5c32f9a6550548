/*
 * Exposes one server session to JMX under the ServerSessions type. Four operations start a server
 * connector on the wrapped session by process id, regex, name or URL. Each rethrows a
 * StatementException as an OperationsException with the same message. getRemoteJavaPids lists the
 * remote Java process ids.
 */
package com.talbetor.mbeans.connections.sessions;

import com.talbetor.shellobjects.ServerSession;
import com.melrotia.polydsl.grammar.StatementException;

import javax.management.OperationsException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServerSessionMBean
        extends GenericSessionMBean
        implements ServerSessionMXBean {

    private static final Log logger = LogFactory.getLog(ServerSessionMBean.class);

    public ServerSessionMBean(final ServerSession session) {
        super(session);
    }

    protected String getMBeanType() {
        return "ServerSessions";
    }

    public void startServerConnectorByPid(final int pid)
            throws OperationsException {
        try {
            ((ServerSession) getConnectorContext()).startServerConnectorByPid(pid);
        } catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public void startServerConnectorByRegex(final String regex)
            throws OperationsException {
        try {
            ((ServerSession) getConnectorContext()).startServerConnectorByRegex(regex);
        } catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public void startServerConnectorByName(final String name)
            throws OperationsException {
        try {
            ((ServerSession) getConnectorContext()).startServerConnectorByName(name);
        } catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public void startServerConnectorByUrl(final String urlStr)
            throws OperationsException {
        try {
            ((ServerSession) getConnectorContext()).startServerConnectorByUrl(urlStr);
        } catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public String[] getRemoteJavaPids() {
        try {
            return ((ServerSession) getConnectorContext()).getRemoteJavaPids();
        } catch (StatementException e) {
            // Unlike the start operations, a failure here is not thrown: the caller gets a
            // one-element array holding the error message, so by type alone it cannot be told
            // apart from a pid list.
            return new String[]{e.getMessage()};
        }
    }
}
