/*
 * Exposes the set of server connectors over JMX in the same way as the client admin bean: each
 * call reads the current values from the ServerConnectorAdmin held by the base class and maps
 * them, through one of two shared stateless transformers, to Data rows or to toString text.
 */
package com.talbetor.mbeans.connections.connectors;

import com.google.common.base.Function;
import com.talbetor.mbeans.connections.ConnectorAdminMBean;
import com.talbetor.shellobjects.ServerConnectorAdmin;
import com.talbetor.shellobjects.ServerConnectorContext;
import com.melrotia.util.ValueTransformer;

public class ServerConnectorAdminMBean
        extends ConnectorAdminMBean
        implements ServerConnectorAdminMXBean {
    /**
     * Builds one Data row per connector; the server column holds only the MBean server name,
     * without the port that the client variant appends, and the two counters are read with get()
     * when the row is built.
     */
    private static final ValueTransformer<ServerConnectorContext, Data> dataTransformer = ValueTransformer
            .newValueTransformer(
                    new Function<ServerConnectorContext, Data>() {
                        @Override
                        public Data apply(ServerConnectorContext client) {
                            return new Data(client.getName(),
                                            client.getUserGroup().getName(),
                                            client.getMBeanServer().getName(),
                                            client.getMessageScoreBoard().getToServerRequestCounter().get(),
                                            client.getMessageScoreBoard().getToServerPostCounter().get(),
                                            client.getRemoteAddress(),
                                            client.getConnectDesc());
                        }
                    });

    /**
     * The text form is each context's own toString, with no extra formatting.
     */
    private static final ValueTransformer<ServerConnectorContext, String> textTransformer = ValueTransformer
            .newValueTransformer(
                    new Function<ServerConnectorContext, String>() {
                        @Override
                        public String apply(ServerConnectorContext client) {
                            return client.toString();
                        }
                    });

    public ServerConnectorAdminMBean(ServerConnectorAdmin serverConnectorAdmin) {
        super(serverConnectorAdmin);
    }

    @Override
    protected String getMBeanName() {
        return "ServerConnectorAdmin";
    }

    @Override
    public int getServerConnectorCount() {
        // Counts through the base-class admin, without the cast that the list getters need.
        return getShellAdmin().getCount();
    }

    @Override
    public Data[] getServerConnectors() {
        // The cast relies on the admin passed to the constructor, which is declared as
        // ServerConnectorAdmin.
        ServerConnectorAdmin serverConnectorAdmin = (ServerConnectorAdmin) getShellAdmin();
        return dataTransformer.transform(serverConnectorAdmin.getNameMapValues(), Data.class);
    }

    @Override
    public String[] getServerConnectorsAsText() {
        ServerConnectorAdmin serverConnectorAdmin = (ServerConnectorAdmin) getShellAdmin();
        return textTransformer.transform(serverConnectorAdmin.getNameMapValues(), String.class);
    }
}
