/*
 * Exposes the set of client connectors over JMX: each call reads the current values from the
 * ClientConnectorAdmin held by the base class and maps them, through one of two shared stateless
 * transformers, either to Data rows or to their toString text.
 */
package com.talbetor.mbeans.connections.connectors;

import com.google.common.base.Function;
import com.talbetor.mbeans.connections.ConnectorAdminMBean;
import com.talbetor.shellobjects.ClientConnectorAdmin;
import com.talbetor.shellobjects.ClientConnectorContext;
import com.melrotia.util.ValueTransformer;

public class ClientConnectorAdminMBean
        extends ConnectorAdminMBean
        implements ClientConnectorAdminMXBean {
    /**
     * Builds one Data row per connector; the server column joins the MBean server name and the
     * port with a colon, so server "srvA" on port 9000 shows as "srvA:9000", unlike the
     * server-connector variant, which gives the name alone.
     */
    private static final ValueTransformer<ClientConnectorContext, Data> dataTransformer = ValueTransformer.newValueTransformer(
            new Function<ClientConnectorContext, Data>() {
                @Override
                public Data apply(ClientConnectorContext client) {
                    // The two counters are read with get() when the row is built, so each row is a
                    // snapshot taken at call time.
                    return new Data(client.getName(),
                                    client.getUserGroup().getName(),
                                    client.getMBeanServer().getName() + ":" + client.getPort(),
                                    client.getMessageScoreBoard().getToServerRequestCounter().get(),
                                    client.getMessageScoreBoard().getToServerPostCounter().get(),
                                    client.getRemoteAddress(),
                                    client.getConnectDesc());
                }
            });

    private static final ValueTransformer<ClientConnectorContext, String> textTransformer = ValueTransformer.newValueTransformer(
            new Function<ClientConnectorContext, String>() {
                @Override
                public String apply(ClientConnectorContext client) {
                    return client.toString();
                }
            });

    public ClientConnectorAdminMBean(ClientConnectorAdmin clientConnectorAdmin) {
        super(clientConnectorAdmin);
    }

    @Override
    protected String getMBeanName() {
        return "ClientConnectorAdmin";
    }

    @Override
    public int getClientConnectorCount() {
        return getShellAdmin().getCount();
    }

    @Override
    public Data[] getClientConnectors() {
        // The cast relies on the admin passed to the constructor, which is declared as
        // ClientConnectorAdmin.
        ClientConnectorAdmin clientConnectorAdmin = (ClientConnectorAdmin) getShellAdmin();
        return dataTransformer.transform(clientConnectorAdmin.getNameMapValues(), Data.class);
    }

    @Override
    public String[] getClientConnectorsAsText() {
        ClientConnectorAdmin clientConnectorAdmin = (ClientConnectorAdmin) getShellAdmin();
        return textTransformer.transform(clientConnectorAdmin.getNameMapValues(), String.class);
    }
}
