/*
 * Represents one server-side connector inside a user group session and links it into the group's
 * bookkeeping. The constructor installs a listener whose construction hook links the context to
 * its MBean server, config member, session, the shared connector registry and the admin name map.
 * That hook then opens the JMX connection, announces the connection and registers MBeans. The
 * delete hook undoes those links and announces the disconnection. Only dynamic connectors skip the
 * config member link, and only they can be stopped through stopServerConnector.
 */
package com.talbetor.shellobjects;

import com.talbetor.mbeans.connections.connectors.GenericConnectorMBean;
import com.talbetor.mbeans.connections.connectors.ServerConnectorAdminMBean;
import com.talbetor.mbeans.connections.connectors.ServerConnectorMBean;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.MessageEvent;

public class ServerConnectorContext extends GenericConnectorContext<ServerConnectorContext> {
    private static final long serialVersionUID = 9039478199276023161L;
    private static final Log logger = LogFactory.getLog(ServerConnectorContext.class);
    private final transient ServerConnectorMBean serverConnectorMBean;

    @Hidden
    public ServerConnectorContext(final SessionConfigMember configMember,
                                  final GenericSession session,
                                  final String clientName,
                                  final MBeanServer mbeanServer,
                                  final boolean dynamicConnector,
                                  final MessageEvent event,
                                  final long clientSideClientId) throws StatementException {
        // session must be non-null, since its user group is read here, before setSession runs; a
        // null configMember passes a null session config.
        super(configMember,
              configMember != null ? configMember.getSessionConfig() : null,
              session.getUserGroup(),
              mbeanServer,
              dynamicConnector,
              clientName,
              event,
              clientSideClientId);

        // Added first so the listener is in place when fireConstructorCompleteEvent is called at
        // the end of the constructor.
        this.addListener(new ShellObjectListener<ServerConnectorContext>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext sessionContext,
                                              final ServerConnectorContext context) throws StatementException {
                // Links the MBean server back to this connector before any other step; onDelete
                // clears the link by setting null.
                context.getMBeanServer().setServerConnectorContext(context);

                if (!context.isDynamicConnector())
                    context.getConfigMember().addConnectorContext(context);

                context.getSession().addChild(context);
                GenericConnectorContext.addConnectorContext(context);

                context.getAdmin().addToNameMap(context);
                // The JMX connection is opened only after the context is in the admin name map.
                // The status change then fires with the MBean server's name and true for
                // connected.
                context.getMBeanServer().getJmxConnection().openJmxConnection();

                final String name = context.getMBeanServer().getName();
                context.getServerConnectorAdminMBean().fireConnectionStatusChange(true, name);

                context.registerMBeans();
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext,
                                 final ServerConnectorContext context) throws StatementException {
                // Undo steps roughly mirror the construction hook: clear the back link, mark the
                // JMX connection down, fire a delete event only for a non-persisted MBean server,
                // unlink from config member, session, registry and admin, then announce false and
                // unregister MBeans.
                context.getMBeanServer().setServerConnectorContext(null);

                context.getMBeanServer().getJmxConnection().setJmxConnectionStatus(false);

                if (!context.getMBeanServer().isPersisted())
                    context.getMBeanServer().fireDeleteEvent();

                if (!context.isDynamicConnector())
                    context.getConfigMember().removeConnectorContext(context);

                context.getSession().removeChild(context);
                GenericConnectorContext.removeClientConnectorContext(context.getName());

                context.getAdmin().removeFromNameMap(context);

                context.getMBeanServer().getJmxConnection().setJmxConnectionStatus(false);

                final String name = context.getMBeanServer().getName();
                context.getServerConnectorAdminMBean().fireConnectionStatusChange(false, name);

                context.unregisterMBeans();
            }
        });

        this.setSession(session);

        // Create and register mbean once the session is set
        this.serverConnectorMBean = new ServerConnectorMBean(this);
        this.addMBean(this.getJmxSystemMBeanServer(), this.getServerConnectorMBean());

        // Fired last, after the connector MBean has been added, so the construction hook and its
        // registerMBeans call run on an instance whose session and MBean are already set.
        this.fireConstructorCompleteEvent(true);
    }

    private ServerConnectorAdminMBean getServerConnectorAdminMBean() {
        return this.getAdmin().getServerConnectorAdminMBean();
    }

    @Hidden
    public ServerConnectorMBean getServerConnectorMBean() {
        return this.serverConnectorMBean;
    }

    @Override
    @Hidden
    public ServerConnectorAdmin getAdmin() {
        // Resolved through the group session context on each call rather than stored, so it is
        // always the group's current ServerConnectorAdmin.
        return this.getGroupSessionContext().getServerConnectorAdmin();
    }

    @Override
    protected GenericConnectorMBean getConnectorMBean() {
        return this.getServerConnectorMBean();
    }

    /**
     * Only a dynamically started connector is stopped here; a configured one throws
     * StatementException and is left untouched.
     */
    public void stopServerConnector() throws StatementException {
        if (this.isDynamicConnector())
            this.stopConnector();
        else
            throw new StatementException("Server connector was not started dynamically.");
    }
}
