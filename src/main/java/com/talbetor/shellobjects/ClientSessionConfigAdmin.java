/*
 * Keeps the client session configs of one group, keyed by name, and supports creating, looking up,
 * listing and deleting them. It also checks a config name against its auth token and loads configs
 * of the ClientSession type from the DBMS. New configs are built against the group session context
 * and its user group, and each new config registers itself through its own listener.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.connections.sessionconfigs.ClientSessionConfigAdminMBean;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.util.Collection;

public class ClientSessionConfigAdmin
  extends GenericSessionConfigAdmin<ClientSessionConfig> {

  private final ClientSessionConfigAdminMBean clientSessionConfigAdminMBean;

  @Hidden
  public ClientSessionConfigAdmin(final GroupSessionContext groupSessionContext) {
    super(groupSessionContext);
    this.clientSessionConfigAdminMBean = new ClientSessionConfigAdminMBean(this);
  }

  @Hidden
  public ClientSessionConfigAdminMBean getClientSessionConfigAdminMBean() {
    return this.clientSessionConfigAdminMBean;
  }

  public MBean getClientSessionConfigAdminMXBean() throws StatementException {
    return getSystemMBeanServer().getMBean(this.getClientSessionConfigAdminMBean().getFullMBeanName());
  }

  @Override
  public ClientSessionConfig newConfig(final String configName,
                                       final String configAuthToken) throws StatementException {
    final UserGroup userGroup = this.getGroupSessionContext().getUserGroup();
    // The group session context is passed where ClientSessionConfig expects a DsjiSessionContext,
    // so here it fills both roles.
    return new ClientSessionConfig(this.getGroupSessionContext(), userGroup, configName, configAuthToken);
  }

  public ClientSessionConfig getConfig(final String configName) throws StatementException {
    return this.getFromNameMap(configName);
  }

  public ClientSessionConfig[] getConfigs() {
    final Collection<ClientSessionConfig> configList = this.getNameMapValues();
    // Copies the name map's values into an array of matching size; an empty map gives an empty
    // array.
    return configList.toArray(new ClientSessionConfig[configList.size()]);
  }

  public void deleteConfig(final ClientSessionConfig sessionConfig) throws StatementException {
    Utils.checkNotNull(sessionConfig, "ClientSessionConfig");
    this.internalDeleteConfig(sessionConfig);
  }

  @Override
  @Hidden
  public Collection<ClientSessionConfig> getConfigCollection() {
    return getNameMapValues();
  }

  @Hidden
  public boolean isValidConfigName(final String configName, final String configAuthToken) {
    try {
      final ClientSessionConfig clientSessionConfig = this.getFromNameMap(configName);
      return configAuthToken != null && configAuthToken.equals(clientSessionConfig.getSessionConfigInfo().getAuthToken());
    }
    catch (StatementException e) {
      return false;
    }
  }

  @Hidden
  public void initFromDbms() {
    initFromDbms(Type.ClientSession);
  }

}
