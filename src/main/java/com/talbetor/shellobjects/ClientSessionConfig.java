/*
 * Holds a named client session configuration, built from a user group, name and auth token,
 * together with its client connector members. One constructor rebuilds the config from an existing
 * SessionConfigInfo and the other creates a new info. Both install the same lifecycle listener and
 * end in init, which sets the group session context, adds the MBean and fires the
 * constructor-complete event. That event adds the config to its user group and to the admin's name
 * and object-id maps; delete reverses this and also fires the info's delete event. Connector
 * members are added, removed and checked by their name and port pair.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Joiner;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.connections.sessionconfigs.ClientSessionConfigMBean;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.util.Collection;

public class ClientSessionConfig
  extends GenericSessionConfig<ClientSessionConfig> {

  private static final long serialVersionUID = -3951054721129060008L;

  /**
   * Built in a field initializer, which Java runs right after super() returns and before the
   * constructor body, so the MBean exists by the time init adds it.
   */
  private final transient ClientSessionConfigMBean clientSessionConfigMBean = new ClientSessionConfigMBean(this);

  @Hidden
  public ClientSessionConfig(final DsjiSessionContext dsjiSessionContext,
                             final SessionConfigInfo sessionConfigInfo) throws StatementException {
    super(dsjiSessionContext, sessionConfigInfo);

    // Wraps an existing SessionConfigInfo, so init is told constructorCall is false. This listener
    // is identical to the one in the other constructor, so any change to registration has to be
    // made in both.
    this.addListener(new ShellObjectListener<ClientSessionConfig>() {
      @Override
      public void onConstructorComplete(final boolean constructorCall,
                                        final DsjiSessionContext dsjiSessionContext,
                                        final ClientSessionConfig sessionConfig) throws StatementException {
        sessionConfig.getUserGroup().addChild(sessionConfig);
        sessionConfig.getAdmin().addToNameMap(sessionConfig);
        sessionConfig.getAdmin().addToObjectIdMap(sessionConfig);
        sessionConfig.registerMBeans();
      }

      @Override
      public void onDelete(final DsjiSessionContext dsjiSessionContext,
                           final ClientSessionConfig sessionConfig) throws StatementException {
        sessionConfig.getUserGroup().removeChild(sessionConfig);
        sessionConfig.getAdmin().removeFromNameMap(sessionConfig);
        sessionConfig.getAdmin().removeFromObjectIdMap(sessionConfig);
        sessionConfig.getSessionConfigInfo().fireDeleteEvent();
        sessionConfig.unregisterMBeans();
      }
    }
    );
    init(getSessionConfigInfo().getGroupSessionContext(), false);
  }

  @Hidden
  public ClientSessionConfig(final DsjiSessionContext dsjiSessionContext,
                             final UserGroup userGroup,
                             final String configName,
                             final String configAuthToken) throws StatementException {
    // A fresh SessionConfigInfo is built with both boolean flags false and the ClientSession admin
    // type; init is then called with constructorCall true.
    super(dsjiSessionContext,
          new SessionConfigInfo(dsjiSessionContext, userGroup, configName, configAuthToken, false, false, GenericSessionConfigAdmin.Type.ClientSession)
    );

    this.addListener(new ShellObjectListener<ClientSessionConfig>() {
      @Override
      public void onConstructorComplete(final boolean constructorCall,
                                        final DsjiSessionContext dsjiSessionContext,
                                        final ClientSessionConfig sessionConfig) throws StatementException {
        sessionConfig.getUserGroup().addChild(sessionConfig);
        sessionConfig.getAdmin().addToNameMap(sessionConfig);
        sessionConfig.getAdmin().addToObjectIdMap(sessionConfig);
        sessionConfig.registerMBeans();
      }

      @Override
      public void onDelete(final DsjiSessionContext dsjiSessionContext,
                           final ClientSessionConfig sessionConfig) throws StatementException {
        sessionConfig.getUserGroup().removeChild(sessionConfig);
        sessionConfig.getAdmin().removeFromNameMap(sessionConfig);
        sessionConfig.getAdmin().removeFromObjectIdMap(sessionConfig);
        sessionConfig.getSessionConfigInfo().fireDeleteEvent();
        sessionConfig.unregisterMBeans();
      }
    }
    );

    init(getSessionConfigInfo().getGroupSessionContext(), true);
  }


  @Hidden
  public void init(final GroupSessionContext groupSessionContext,
                   final boolean constructorCall) throws StatementException {
    // The group session context is set first because getAdmin(), which the listener uses, reads
    // it. The MBean is added next so it exists when the listener calls registerMBeans.
    this.setGroupSessionContext(groupSessionContext);
    addMBean(getJmxSystemMBeanServer(), getClientSessionConfigMBean());
    fireConstructorCompleteEvent(constructorCall);
  }

  private ClientSessionConfigMBean getClientSessionConfigMBean() {
    return clientSessionConfigMBean;
  }

  public MBean getClientSessionConfigMXBean() throws StatementException {
    return this.getSystemMBeanServer().getMBean(getClientSessionConfigMBean().getFullMBeanName());
  }

  @Override
  @Hidden
  public ClientSessionConfigAdmin getAdmin() {
    return getClientSessionConfigAdmin();
  }

  @Hidden
  public ClientSessionConfigAdmin getClientSessionConfigAdmin() {
    return this.getGroupSessionContext().getClientSessionConfigAdmin();
  }

  // Client Connectors
  public ClientSessionConfig addClientConnector(final String name, final int port) throws StatementException {
    // Rejects a null or empty name, a port below 1, and a name/port pair that already exists; for
    // example, a second addClientConnector("web", 8080) fails with "Client connector name/port
    // already exists: web/8080". The new SessionConfigMember is not kept in a variable; this
    // method relies only on its construction.
    Utils.checkNotNullOrEmpty(name, "Name");
    if (port < 1)
      throw new StatementException("Invalid client connector port: " + port);
    if (this.hasClientConnector(name, port))
      throw new StatementException(String.format("Client connector name/port already exists: %s/%d", name, port));
    new SessionConfigMember(this, SessionConfigMember.Type.ClientConnector, name, port, true);
    return this;
  }

  public ClientSessionConfig deleteClientConnector(final String name, final int port) throws StatementException {
    // Looks the member up by name and port. The port is not range-checked here, and an unknown
    // pair fails with a message naming only the quoted name. Deletion goes through the member's
    // delete event.
    Utils.checkNotNullOrEmpty(name, "Name");
    final SessionConfigMember member = this.getMember(name, port);
    if (member == null)
      throw new StatementException("Client connector " + Utils.quote(name) + " not present.");
    member.fireDeleteEvent();
    return this;
  }

  public boolean hasClientConnector(final String name, final int port) throws StatementException {
    // Validates only the name, then checks for a member with that name and port.
    Utils.checkNotNullOrEmpty(name, "Name");
    return this.hasMember(name, port);
  }

  @Override
  public String toString() {
    // Prints the class name and the quoted config name. It then prints either "No client
    // connectors defined." or the ClientConnector members, each shown by its own toString, joined
    // by ", " inside brackets.
    final PrintString ps = new PrintString();
    ps.printf("%s %s\n", getClass().getSimpleName(), Utils.quote(getName()));

    final Collection<SessionConfigMember> clientSessions = getMemberList(SessionConfigMember.Type.ClientConnector);
    if (clientSessions.size() == 0)
      ps.println("No client connectors defined.");
    else
      ps.printf("Client connectors: [%s]\n", Joiner.on(", ").join(clientSessions));
    return ps.toString();
  }
}
