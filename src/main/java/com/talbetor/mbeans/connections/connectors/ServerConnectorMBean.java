/*
 * Wraps one server connector context as a JMX bean, naming it from that context and passing reads
 * and the stop operation to it; common attributes come from GenericConnectorMBean.
 */
package com.talbetor.mbeans.connections.connectors;

import com.talbetor.shellobjects.GenericSession;
import com.talbetor.shellobjects.ServerConnectorContext;
import com.melrotia.polydsl.grammar.StatementException;

import javax.management.OperationsException;

public class ServerConnectorMBean
        extends GenericConnectorMBean
        implements ServerConnectorMXBean {
    private final ServerConnectorContext serverConnectorContext;

    public ServerConnectorMBean(ServerConnectorContext serverConnectorContext) {
        // Set before naming, because getMBeanServerName and getConfigName read it through
        // getConnectorContext.
        this.serverConnectorContext = serverConnectorContext;

        GenericSession session = getConnectorContext().getSession();

        // Unlike client connectors, the name has no port: server srvA, config cfgX and host h1
        // give "srvA-cfgX-h1".
        setMBeanName(String.format("%s-%s-%s",
                                   getMBeanServerName(),
                                   getConfigName(),
                                   session.getHostName()));
    }

    @Override
    protected ServerConnectorContext getConnectorContext() {
        return this.serverConnectorContext;
    }

    @Override
    protected String getMBeanType() {
        return "ServerConnectors";
    }

    public String getMBeanServerName() {
        return getConnectorContext().getMBeanServer().getName();
    }

    public String getConnectionDesc() {
        return getConnectorContext().getMBeanServer().getConnectionDesc();
    }

    public void stopServerConnector()
            throws OperationsException {
        try {
            getConnectorContext().stopServerConnector();
        }
        catch (StatementException e) {
            // Only the message reaches the JMX OperationsException; the StatementException is not
            // kept as its cause.
            throw new OperationsException(e.getMessage());
        }
    }
}
