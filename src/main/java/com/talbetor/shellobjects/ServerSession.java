/*
 * Represents a server-side session that, once constructed, joins its session config's active
 * sessions, starts the config's name and URL server connectors and registers its MBeans, while
 * deletion reverses those steps. The constructor installs a listener, creates and adds the session
 * MBean, then fires the constructor-complete event that drives that listener. More connectors can
 * be started later by PID, process-name regex, MBeanServer name or URL. The PID, regex and URL
 * variants are gated by the config's dynamic-connector flags, while the name variant checks that
 * the MBeanServer exists. getRemoteJavaPids asks the bridge connection for Java process
 * descriptions.
 */
package com.talbetor.shellobjects;

import com.talbetor.bridge.msgs.server.GetRemoteJavaPidsRequest;
import com.talbetor.bridge.msgs.server.GetRemoteJavaPidsResponse;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.connections.connectors.GenericConnectorMBean;
import com.talbetor.mbeans.connections.sessions.ServerSessionMBean;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import org.jboss.netty.channel.MessageEvent;

public class ServerSession
    extends GenericSession<ServerSession> {
  /**
   * Assigned once in the constructor, before the completion event fires, and also returned as this
   * session's connector MBean.
   */
  private final transient ServerSessionMBean serverSessionMBean;

  @Hidden
  public ServerSession(final ServerSessionConfig sessionConfig,
                       final String sessionName,
                       final String hostName,
                       final UserGroup userGroup,
                       final MessageEvent event,
                       final long clientSideClientId)
      throws StatementException {
    super(sessionConfig, sessionName, hostName, userGroup, event, clientSideClientId);

    // The callbacks act on the session passed in, and onDelete undoes each registration made by
    // onConstructorComplete.
    this.addListener(
        new ShellObjectListener<ServerSession>() {
          @Override
          public void onConstructorComplete(final boolean constructorCall,
                                            final DsjiSessionContext sessionContext,
                                            final ServerSession session)
              throws StatementException {

            final GenericSessionConfig sessionConfig = session.getSessionConfig();

            // Add to list of active sessions for the session config
            sessionConfig.addSession(session);

            // Only connectors listed by name or by URL start here; PID and regex connectors start
            // on demand through the start methods below.
            sessionConfig
                .launchConnectors(session,
                                  SessionConfigMember.Type.ServerConnectorByName,
                                  SessionConfigMember.Type.ServerConnectorByUrl);

            GenericConnectorContext.addConnectorContext(session);

            session.getAdmin().addToNameMap(session);
            // Reports the connection as up under this session's config name; onDelete reports
            // false under the same name.
            session.getSessionAdminMBean().fireConnectionStatusChange(true, ServerSession.this.getConfigName());

            // MBean registration comes last, after the config list, the connector context and the
            // admin name map hold the session.
            session.registerMBeans();
          }

          @Override
          public void onDelete(final DsjiSessionContext dsjiSessionContext,
                               final ServerSession session)
              throws StatementException {

            // Remove from active sessions for the session config
            session.getSessionConfig().removeSession(session);

            GenericConnectorContext.removeClientConnectorContext(session.getName());

            session.getAdmin().removeFromNameMap(session);

            session.getSessionAdminMBean().fireConnectionStatusChange(false, ServerSession.this.getConfigName());

            session.unregisterMBeans();
          }
        }
    );


    // Created and added before fireConstructorCompleteEvent, so the MBean exists by the time the
    // listener's steps run.
    this.serverSessionMBean = new ServerSessionMBean(this);
    this.addMBean(getJmxSystemMBeanServer(), this.getServerSessionMBean());

    this.fireConstructorCompleteEvent(true);
  }

  @Hidden
  public ServerSessionMBean getServerSessionMBean() {
    return this.serverSessionMBean;
  }

  public MBean getServerSessionMXBean()
      throws StatementException {
    // Looks the MBean up in the system MBean server by its full name instead of returning the
    // field.
    return this.getSystemMBeanServer().getMBean(this.getServerSessionMBean().getFullMBeanName());
  }

  @Override
  protected GenericConnectorMBean getConnectorMBean() {
    // The session MBean also serves as the connector MBean the base class asks for.
    return this.getServerSessionMBean();
  }

  public ServerSession startServerConnectorByPid(final int pid)
      throws StatementException {

    if (!this.getSessionConfig().getSessionConfigInfo().isDynamicConnectorByPidAllowed())
      throw new StatementException("Dynamic process connector not allowed by session config");

    // Values below 1, such as 0 or -1, are refused; -1 is what the other start methods pass when
    // there is no PID.
    if (pid < 1)
      throw new StatementException("Invalid PID: " + pid);

    // The name argument is null and the PID goes in the numeric slot; the other connector types
    // pass a string and -1.
    this.launchConnector(SessionConfigMember.Type.ServerConnectorByPid, null, pid, true);
    return this;
  }

  public ServerSession startServerConnectorByRegex(final String regex)
      throws StatementException {

    // The regex variant is gated by the same PID flag.
    if (!this.getSessionConfig().getSessionConfigInfo().isDynamicConnectorByPidAllowed())
      throw new StatementException("Dynamic process connector not allowed by session config");

    // A blank regex such as "  " trims to length 0 and is refused; the untrimmed string is what
    // gets passed on.
    if ((regex == null) || (regex.trim().length() == 0))
      throw new StatementException("Invalid process name regex");

    this.launchConnector(SessionConfigMember.Type.ServerConnectorByRegex, regex, -1, true);
    return this;
  }

  public ServerSession startServerConnectorByName(final String name)
      throws StatementException {

    Utils.checkNotNullOrEmpty(name, "Name");

    // Local names are refused, so only remote MBeanServer names become server connectors.
    if (TalbeTorConfig.isLocalName(name))
      throw new StatementException("Invalid Server connector name: " + name);

    try {
      final GroupSessionContext groupSessionContext = this.getUserGroup().getGroupSessionContext();

      // Throws if no MBeanServer is registered under this name
      groupSessionContext.getMBeanServerAdmin().getServer(name);
    }
    catch (StatementException e) {
      // The lookup's own message is replaced by one that quotes the missing server name.
      throw new StatementException(String.format("MBeanServer %s not found.", Utils.quote(name)));
    }

    this.launchConnector(SessionConfigMember.Type.ServerConnectorByName, name, -1, true);

    return this;
  }

  public ServerSession startServerConnectorByUrl(final String url)
      throws StatementException {

    Utils.checkNotNullOrEmpty(url, "Url");

    if (!this.getSessionConfig().getSessionConfigInfo().isDynamicConnectorByUrlAllowed())
      throw new StatementException("Dynamic URL Connector not allowed by session config");

    if (TalbeTorConfig.isLocalName(url))
      throw new StatementException("Invalid Server connector url: " + url);

    // Will trigger an exception if bad; a local url (service:platform) is no JMX service url
    if (!TalbeTorConfig.isLocalUrl(url))
      Utils.getJmxServiceUrl(url);

    this.launchConnector(SessionConfigMember.Type.ServerConnectorByUrl, url, -1, true);

    return this;
  }

  public String[] getRemoteJavaPids()
      throws StatementException {
    try {
      // This StatementException is not an ObjectBridgeException, so it passes through the catch
      // unchanged.
      if (!this.getSessionConfig().getSessionConfigInfo().isDynamicConnectorByPidAllowed())
        throw new StatementException("Dynamic PID Connector not allowed by session config");

      // Submits the request with this session as the caller and casts the reply; an
      // ObjectBridgeException becomes a StatementException carrying only its message.
      final GetRemoteJavaPidsResponse response = (GetRemoteJavaPidsResponse)this.getBridgeConnection().submit(this, new GetRemoteJavaPidsRequest());

      return response.getPidDescs();
    }
    catch (ObjectBridgeException e) {
      throw new StatementException(e.getMessage());
    }
  }
}
