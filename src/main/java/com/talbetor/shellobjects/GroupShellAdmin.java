/*
 * Admin base tied to one group session context, from which it reaches the user group, the MBean
 * server admin and the system MBean servers. Each accessor reads through the context on every call
 * instead of caching the values.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.melrotia.dsji.shellobjects.DsjiShellAdmin;
import com.melrotia.dsji.shellobjects.DsjiShellObject;
import com.melrotia.util.Hidden;

public class GroupShellAdmin<T extends DsjiShellObject> extends DsjiShellAdmin<T> {
  private final GroupSessionContext groupSessionContext;

  @Hidden
  public GroupShellAdmin(GroupSessionContext groupSessionContext) {
    this.groupSessionContext = groupSessionContext;
  }

  @Hidden
  public GroupSessionContext getGroupSessionContext() {
    return this.groupSessionContext;
  }

  @Hidden
  public UserGroup getUserGroup() {
    return this.getGroupSessionContext().getUserGroup();
  }

  protected MBeanServerAdmin getMBeanServerAdmin() {
    return this.getGroupSessionContext().getMBeanServerAdmin();
  }

  protected MBeanServer getSystemMBeanServer() {
    return this.getMBeanServerAdmin().getSystemMBeanServer();
  }

  @Hidden
  public long getUserGroupId() {
    return this.getUserGroup().getUserGroupId();
  }

  /**
   * Fully qualified because the plain name MBeanServer in this package refers to the project's own
   * class.
   */
  @Hidden
  protected javax.management.MBeanServer getJmxSystemMBeanServer() {
    return this.getUserGroup().getJmxSystemMBeanServer();
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName();
  }
}
