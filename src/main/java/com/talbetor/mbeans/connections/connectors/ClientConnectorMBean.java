/*
 * Wraps one client connector context as a JMX bean: the constructor stores the context and names
 * the bean from it, and the getters, the stop operation and the status messages all go to that
 * context. Logging, statistics and the other common attributes come from GenericConnectorMBean,
 * which reaches the context only through the getConnectorContext override here.
 */
package com.talbetor.mbeans.connections.connectors;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.talbetor.bridge.msgs.clientconnector.UpdateConnectorServerStatusPost;
import com.talbetor.shellobjects.ClientConnectorContext;
import com.talbetor.shellobjects.GenericSession;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Collection;
import java.util.List;

import javax.management.OperationsException;

public class ClientConnectorMBean
        extends GenericConnectorMBean
        implements ClientConnectorMXBean {
    private final ClientConnectorContext clientConnectorContext;

    public ClientConnectorMBean(final ClientConnectorContext clientConnectorContext) {
        // The field must be set first, because the name built below calls getMBeanServerName,
        // getPort and getConfigName, and all of them read the field through getConnectorContext.
        this.clientConnectorContext = clientConnectorContext;

        GenericSession session = getConnectorContext().getSession();

        // The name takes the form server-port-config-host; for example server srvA, port 9000,
        // config cfgX and session host h1 give "srvA-9000-cfgX-h1".
        setMBeanName(String.format("%s-%d-%s-%s",
                                   getMBeanServerName(),
                                   getPort(),
                                   getConfigName(),
                                   session.getHostName()));
    }

    @Override
    protected ClientConnectorContext getConnectorContext() {
        return this.clientConnectorContext;
    }

    @Override
    protected String getMBeanType() {
        return "ClientConnectors";
    }

    public String getMBeanServerName() {
        return getConnectorContext().getMBeanServer().getName();
    }

    public String getMBeanServerUrl() {
        return getConnectorContext().getMBeanServer().getUrl();
    }

    public int getPort() {
        return getConnectorContext().getPort();
    }

    public int getCurrentClientCount() {
        return getConnectorContext().getCurrentClientCount();
    }

    public void stopClientConnector()
            throws OperationsException {
        try {
            getConnectorContext().stopClientConnector();
        }
        catch (StatementException e) {
            // Only the message is carried into the standard JMX OperationsException; the original
            // StatementException is not attached as its cause.
            throw new OperationsException(e.getMessage());
        }
    }

    public String[] getConnectorStatusMsgs() {
        // Status posts are returned as text in reverse of the stored list order; Lists.reverse and
        // Collections2.transform are lazy views, so toArray is the one step that copies them.
        List<UpdateConnectorServerStatusPost> list = getConnectorContext().getServerStatusPosts().getList();
        Collection<String> vals = Collections2.transform(Lists.reverse(list),
                                                         new Function<UpdateConnectorServerStatusPost, String>() {
                                                             @Override
                                                             public String apply(UpdateConnectorServerStatusPost post) {
                                                                 return post.toString();
                                                             }
                                                         });
        return vals.toArray(new String[vals.size()]);
    }
}
