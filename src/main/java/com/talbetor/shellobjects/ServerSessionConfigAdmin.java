/*
 * Creates, finds, lists and deletes server session configs for one group session context, and
 * checks a config name against an auth token. A config enters this admin's name map from its own
 * constructor-complete listener, so newConfig only has to construct it, and lookups and listings
 * read that map. It also owns an admin MBean, and initFromDbms passes the ServerSession type to
 * the base class.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.connections.sessionconfigs.ServerSessionConfigAdminMBean;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.util.Collection;

public class ServerSessionConfigAdmin
    extends GenericSessionConfigAdmin<ServerSessionConfig> {
  private final ServerSessionConfigAdminMBean serverSessionConfigAdminMBean;

  @Hidden
  public ServerSessionConfigAdmin(final GroupSessionContext groupSessionContext) {
    super(groupSessionContext);

    this.serverSessionConfigAdminMBean = new ServerSessionConfigAdminMBean(this);
  }

  @Hidden
  public ServerSessionConfigAdminMBean getServerSessionConfigAdminMBean() {
    return this.serverSessionConfigAdminMBean;
  }

  public MBean getServerSessionConfigAdminMXBean()
      throws StatementException {
    // Looks the admin MBean up by full name in the system MBean server.
    return this.getSystemMBeanServer().getMBean(this.getServerSessionConfigAdminMBean().getFullMBeanName());
  }

  @Override
  public ServerSessionConfig newConfig(final String configName, final String authToken)
      throws StatementException {

    // Both newConfig forms use the context's user group; this two-argument form allows both
    // dynamic connector kinds.
    final UserGroup userGroup = this.getGroupSessionContext().getUserGroup();

    final ServerSessionConfig config = new ServerSessionConfig(this.getGroupSessionContext(),
                                                               userGroup,
                                                               configName,
                                                               authToken,
                                                               true, // connectorByPidAllowed
                                                               true); // connectorByUrlAllowed
    // The config is already in the name map when returned, put there by its listener during
    // construction.
    return config;
  }

  public ServerSessionConfig newConfig(final String configName,
                                       final String authToken,
                                       final boolean connectorByPidAllowed,
                                       final boolean connectorByUrlAllowed)
      throws StatementException {

    final UserGroup userGroup = this.getGroupSessionContext().getUserGroup();

    final ServerSessionConfig config = new ServerSessionConfig(this.getGroupSessionContext(),
                                                               userGroup,
                                                               configName,
                                                               authToken,
                                                               connectorByPidAllowed,
                                                               connectorByUrlAllowed);
    return config;
  }

  public ServerSessionConfig getConfig(final String configName)
      throws StatementException {
    return this.getFromNameMap(configName);
  }

  public ServerSessionConfig[] getConfigs() {
    // Copied into an array sized to the map; an empty map gives an empty array.
    final Collection<ServerSessionConfig> configList = this.getNameMapValues();
    return configList.toArray(new ServerSessionConfig[configList.size()]);
  }

  public void deleteConfig(final ServerSessionConfig sessionConfig)
      throws StatementException {
    Utils.checkNotNull(sessionConfig, "ServerSessionConfig");

    this.internalDeleteConfig(sessionConfig);
  }

  @Override
  @Hidden
  public Collection<ServerSessionConfig> getConfigCollection() {
    return this.getNameMapValues();
  }

  @Hidden
  public boolean isValidConfigName(final String configName,
                                   final String authToken) {
    try {
      final ServerSessionConfig config = this.getFromNameMap(configName);
      // A null token never matches; for example, a known name with a wrong token and an unknown
      // name, which throws from getFromNameMap, both give false.
      return authToken != null && authToken.equals(config.getSessionConfigInfo().getAuthToken());
    }
    catch (StatementException e) {
      // Unknown config name
    }
    return false;
  }

  @Hidden
  public void initFromDbms() {
    this.initFromDbms(GenericSessionConfigAdmin.Type.ServerSession);
  }
}
