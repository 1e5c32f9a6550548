/*
 * A client session as a shell object created under a ClientSessionConfig. The constructor installs
 * a lifecycle listener, builds and adds the session MBean, and then fires the constructor-complete
 * event. That event adds the session to its config, launches the config's client connectors for it
 * and registers the session; onDelete reverses these steps. startClientConnector lets a session
 * open an extra connector by name and port.
 */
package com.talbetor.shellobjects;

import com.talbetor.mbeans.connections.connectors.GenericConnectorMBean;
import com.talbetor.mbeans.connections.sessions.ClientSessionMBean;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import org.jboss.netty.channel.MessageEvent;

public class ClientSession
  extends GenericSession<ClientSession> {


  private final transient ClientSessionMBean clientSessionMBean;

  @Hidden
  public ClientSession(final ClientSessionConfig sessionConfig,
                       final String sessionName,
                       final String hostName,
                       final UserGroup userGroup,
                       final MessageEvent e,
                       final long clientSideClientId) throws StatementException {

    super(sessionConfig, sessionName, hostName, userGroup, e, clientSideClientId);

    // Added before the fireConstructorCompleteEvent call at the end of the constructor; if it were
    // added after, none of these registration steps would run for this session.
    this.addListener(new ShellObjectListener<ClientSession>() {
      @Override
      public void onConstructorComplete(final boolean constructorCall,
                                        final DsjiSessionContext dsjiSessionContext,
                                        final ClientSession session) throws StatementException {

        final GenericSessionConfig sessionConfig = session.getSessionConfig();
        sessionConfig.addSession(session);
        // Asks the config to launch its ClientConnector members for this new session, so
        // connectors declared on the config are started together with each session.
        sessionConfig.launchConnectors(session, SessionConfigMember.Type.ClientConnector);
        GenericConnectorContext.addConnectorContext(session);
        session.getAdmin().addToNameMap(session);
        session.getSessionAdminMBean().fireConnectionStatusChange(true, getConfigName());
        session.registerMBeans();
      }

      @Override
      public void onDelete(final DsjiSessionContext dsjiSessionContext,
                           final ClientSession session) throws StatementException {
        session.getSessionConfig().removeSession(session);
        GenericConnectorContext.removeClientConnectorContext(session.getName());
        session.getAdmin().removeFromNameMap(session);
        session.getSessionAdminMBean().fireConnectionStatusChange(false, getConfigName());
        session.unregisterMBeans();
      }
    }
    );

    // Created after super() and after the listener is added, but before the event fires, so it is
    // already added when the listener calls registerMBeans.
    clientSessionMBean = new ClientSessionMBean(this);
    addMBean(getJmxSystemMBeanServer(), getClientSessionMBean());
    fireConstructorCompleteEvent(true);
  }

  @Hidden
  public ClientSessionMBean getClientSessionMBean() {
    return this.clientSessionMBean;
  }

  public MBean getClientSessionMXBean() throws StatementException {
    return this.getSystemMBeanServer().getMBean(this.getClientSessionMBean().getFullMBeanName());
  }

  @Override
  protected GenericConnectorMBean getConnectorMBean() {
    return getClientSessionMBean();
  }

  public ClientSession startClientConnector(final String name, final int port) throws StatementException {
    // Rejects a null or empty name and any port below 1; for example, port 0 fails with "Invalid
    // client connector port: 0". Returns this so calls can be chained.
    Utils.checkNotNullOrEmpty(name, "Name");
    if (port < 1)
      throw new StatementException("Invalid client connector port: " + port);
    launchConnector(SessionConfigMember.Type.ClientConnector, name, port, true);
    return this;
  }
}
