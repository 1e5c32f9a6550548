/*
 * Holds the server connector contexts of one group session in the inherited name map and exposes
 * them as an array, together with the admin's MBean.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.connections.connectors.ServerConnectorAdminMBean;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;

import java.util.Collection;

public class ServerConnectorAdmin extends GenericConnectorAdmin<ServerConnectorContext> {
    private final ServerConnectorAdminMBean serverConnectorAdminMBean = new ServerConnectorAdminMBean(this);

    @Hidden
    public ServerConnectorAdmin(final GroupSessionContext groupSessionContext) {
        super(groupSessionContext);
    }

    public ServerConnectorContext[] getServerConnectors() {
        Collection<ServerConnectorContext> serverConnectorContextList = this.getNameMapValues();
        // Builds a new array sized to the name map's values, so resizing or reordering it leaves
        // the map untouched; an empty map gives an empty array.
        return serverConnectorContextList.toArray(new ServerConnectorContext[serverConnectorContextList.size()]);
    }

    @Hidden
    public ServerConnectorAdminMBean getServerConnectorAdminMBean() {
        return this.serverConnectorAdminMBean;
    }

    /**
     * Looks up the admin MBean in the system MBean server by its full name; any StatementException
     * from that lookup reaches the caller.
     */
    public MBean getServerConnectorAdminMXBean() throws StatementException {
        return this.getSystemMBeanServer().getMBean(this.getServerConnectorAdminMBean().getFullMBeanName());
    }
}
