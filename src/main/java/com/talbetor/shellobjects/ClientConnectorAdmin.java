/*
 * Holds the client connector contexts of one user group and exposes them through a JMX MBean. The
 * connectors come from the inherited name map, and the MXBean accessor looks up the registered
 * MBean by its full name on the system MBean server.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.connections.connectors.ClientConnectorAdminMBean;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;

import java.util.Collection;

public class ClientConnectorAdmin
        extends GenericConnectorAdmin<ClientConnectorContext> {

    private final ClientConnectorAdminMBean clientConnectorAdminMBean = new ClientConnectorAdminMBean(this);

    @Hidden
    public ClientConnectorAdmin(final GroupSessionContext groupSessionContext) {
        super(groupSessionContext);
    }


    @Hidden
    public ClientConnectorContext[] getClientConnectors() {
        final Collection<ClientConnectorContext> contexts = getNameMapValues();
        // Returns a new array sized to the collection, so changing it does not affect the name
        // map.
        return contexts.toArray(new ClientConnectorContext[contexts.size()]);
    }

    @Hidden
    public ClientConnectorAdminMBean getClientConnectorAdminMBean() {
        return this.clientConnectorAdminMBean;
    }

    public MBean getClientConnectorAdminMXBean() throws StatementException {
        return getSystemMBeanServer().getMBean(getClientConnectorAdminMBean().getFullMBeanName());
    }

}
