/*
 * Exposes one client session to JMX under the ClientSessions type. Its one operation starts a
 * client connector on the wrapped session and turns a StatementException into an
 * OperationsException carrying only the message.
 */
package com.talbetor.mbeans.connections.sessions;

import com.talbetor.shellobjects.ClientSession;
import com.melrotia.polydsl.grammar.StatementException;

import javax.management.OperationsException;

public class ClientSessionMBean
        extends GenericSessionMBean
        implements ClientSessionMXBean {

    public ClientSessionMBean(final ClientSession session) {
        super(session);
    }

    protected String getMBeanType() {
        return "ClientSessions";
    }

    public void startClientConnector(final String name, final int port)
            throws OperationsException {
        try {
            ((ClientSession) getConnectorContext()).startClientConnector(name, port);
        } catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }
}
