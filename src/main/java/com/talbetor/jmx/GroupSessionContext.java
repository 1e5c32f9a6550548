/*
 * Holds one user group's server-side script session together with the admin objects that manage
 * that group's session configs, connectors, MBean servers, beacons, timers and notification
 * listeners. Construction registers only the types and a group-scoped variable set; init must then
 * be called to add the lambdas and system variables, and initFromDbms loads stored data through
 * most of the admins. Log entries go to the owning user group, and getServerSystem reaches the
 * shared bridge connection rather than anything held per group.
 */
package com.talbetor.jmx;

import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.conf.GroupServerLambdas;
import com.talbetor.conf.GroupServerSystemVariables;
import com.talbetor.conf.ServerTypes;
import com.talbetor.shellobjects.BeaconAdmin;
import com.talbetor.shellobjects.ClientConnectorAdmin;
import com.talbetor.shellobjects.ClientSessionConfigAdmin;
import com.talbetor.shellobjects.MBeanServerAdmin;
import com.talbetor.shellobjects.MBeanServerGroupAdmin;
import com.talbetor.shellobjects.NotifListenerAdmin;
import com.talbetor.shellobjects.ServerConnectorAdmin;
import com.talbetor.shellobjects.ServerSessionConfigAdmin;
import com.talbetor.shellobjects.SessionAdmin;
import com.talbetor.shellobjects.TimerAdmin;
import com.talbetor.shellobjects.UserGroup;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.DsjiTypes;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.shellobjects.GenericSystem;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.LogLevel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GroupSessionContext
    extends DsjiSessionContext {
  private static final Log logger = LogFactory.getLog(GroupSessionContext.class);

  /**
   * Field initialisers run before the constructor body, so each admin is handed this while
   * userGroup is still null; any admin that reads getUserGroup from its own constructor sees null.
   */
  private final ClientSessionConfigAdmin clientSessionConfigAdmin = new ClientSessionConfigAdmin(this);
  private final ServerSessionConfigAdmin serverSessionConfigAdmin = new ServerSessionConfigAdmin(this);
  private final SessionAdmin sessionAdmin = new SessionAdmin(this);
  private final ClientConnectorAdmin clientConnectorAdmin = new ClientConnectorAdmin(this);
  private final MBeanServerGroupAdmin mbeanServerGroupAdmin = new MBeanServerGroupAdmin(this);
  private final ServerConnectorAdmin serverConnectorAdmin = new ServerConnectorAdmin(this);
  private final MBeanServerAdmin mbeanServerAdmin = new MBeanServerAdmin(this);
  private final NotifListenerAdmin notifListenerAdmin = new NotifListenerAdmin(this);
  private final BeaconAdmin beaconAdmin = new BeaconAdmin(this);
  private final TimerAdmin timerAdmin = new TimerAdmin(this);
  private final UserGroup userGroup;

  @Hidden
  public GroupSessionContext(final UserGroup userGroup) {
    // Only types are registered here; lambdas and system variables wait for init, which can throw
    // StatementException, whereas this constructor does not.
    super(new TypeManager(), new Variables(Variables.ScopeType.Group, null));
    this.userGroup = userGroup;
    getTypeManager().addTypes(DsjiTypes.class);
    getTypeManager().addTypes(ServerTypes.class);
  }

  @Hidden
  public void init()
      throws StatementException {
    getLambdas().addLambdas(GroupServerLambdas.getLambdas());
    getVariables().init(this, GroupServerSystemVariables.getVariables());
  }

  /**
   * Loads client and server session configs, MBean servers, MBean server groups, beacons, timers
   * and notification listeners in that order; the session, client connector and server connector
   * admins are not loaded here.
   */
  @Hidden
  public void initFromDbms() {
    logger.info("Loading data for Group " + getUserGroup().getName());
    getClientSessionConfigAdmin().initFromDbms();
    getServerSessionConfigAdmin().initFromDbms();
    getMBeanServerAdmin().initFromDbms();
    getMBeanServerGroupsAdmin().initFromDbms();
    getBeaconAdmin().initFromDbms();
    getTimerAdmin().initFromDbms();
    getNotifListenerAdmin().initFromDbms();
  }

  @Hidden
  public UserGroup getUserGroup() {
    return this.userGroup;
  }

  @SuppressWarnings("unused")
  public GenericSystem getServerSystem() {
    // Not tied to this group: every group context returns the system object of the same bridge
    // singleton.
    return ServerBridgeConnection.getSingleton().getGenericSystem();
  }

  @Hidden
  public long getUserGroupId() {
    // Throws NullPointerException if the context was built with a null user group.
    return getUserGroup().getUserGroupId();
  }

  @Hidden
  public ClientSessionConfigAdmin getClientSessionConfigAdmin() {
    return this.clientSessionConfigAdmin;
  }

  @Hidden
  public ServerSessionConfigAdmin getServerSessionConfigAdmin() {
    return this.serverSessionConfigAdmin;
  }

  @Hidden
  public ServerConnectorAdmin getServerConnectorAdmin() {
    return this.serverConnectorAdmin;
  }

  @Hidden
  public ClientConnectorAdmin getClientConnectorAdmin() {
    return this.clientConnectorAdmin;
  }

  @Hidden
  public SessionAdmin getSessionAdmin() {
    return this.sessionAdmin;
  }

  @Hidden
  public MBeanServerAdmin getMBeanServerAdmin() {
    return this.mbeanServerAdmin;
  }

  @Hidden
  public MBeanServerGroupAdmin getMBeanServerGroupsAdmin() {
    return this.mbeanServerGroupAdmin;
  }

  @Hidden
  public NotifListenerAdmin getNotifListenerAdmin() {
    return this.notifListenerAdmin;
  }

  @Hidden
  public BeaconAdmin getBeaconAdmin() {
    return this.beaconAdmin;
  }

  @Hidden
  public TimerAdmin getTimerAdmin() {
    return this.timerAdmin;
  }

  @Hidden
  public void addLogEntry(final Log logger,
                          final LogLevel logLevel,
                          final boolean writeToXmpp,
                          final String msg) {
    // Delegates to the user group, so entries from every admin sharing this context end up with
    // the same UserGroup.
    getUserGroup().addLogEntry(logger, logLevel, writeToXmpp, msg);
  }
}
