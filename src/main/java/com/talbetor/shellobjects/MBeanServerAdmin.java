/*
 * Manages a user group's MBeanServer objects through the GroupShellAdmin name map, with operations
 * to create, find, list and delete them. Servers created here are bridged and persisted, so the
 * MBeanServer constructor checks the name and inserts the row. Deleting fires the server's delete
 * event, whose listener unlinks the server and removes its row. initFromDbms first builds the
 * local platform and system servers, which are not persisted, then loads the group's stored rows
 * and calls init on each without inserting them again.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Lists;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.RemoteConnection;
import com.talbetor.mbeans.mbeans.mbeanservers.MBeanServerAdminMBean;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MBeanServerAdmin extends GroupShellAdmin<MBeanServer> {

  private static final Log logger = LogFactory.getLog(MBeanServerAdmin.class);

  private final MBeanServerAdminMBean mbeanServerAdminMBean = new MBeanServerAdminMBean(this);

  /**
   * Assigned only in initFromDbms; null before that call or if creating the local server failed.
   */
  private MBeanServer platform = null;
  private MBeanServer system = null;

  @Hidden
  public MBeanServerAdmin(GroupSessionContext groupSessionContext) {
    super(groupSessionContext);
  }

  @Hidden
  public MBeanServerAdminMBean getMBeanServerAdminMBean() {
    return this.mbeanServerAdminMBean;
  }

  public MBeanServer getPlatform() {
    return platform;
  }

  @Override
  public MBeanServer getSystemMBeanServer() {
    return system;
  }

  /**
   * Takes the agent flag from TalbeTorConfig; an empty filter means no filter.
   */
  public MBeanServer newServer(final String mbeanServerName,
                               final String url)
          throws StatementException {

    return this.newServer(mbeanServerName, url, TalbeTorConfig.useJmxAgent(), "");
  }

  public MBeanServer newServer(final String mbeanServerName,
                               final String url,
                               final String filter)
          throws StatementException {

    return this.newServer(mbeanServerName, url, TalbeTorConfig.useJmxAgent(), filter);
  }

  /**
   * Always creates a bridged, persisted server with pid -1 and no pidDesc, in the group of this
   * admin's context.
   */
  private MBeanServer newServer(final String mbeanServerName,
                                final String url,
                                final boolean useAgent,
                                final String filter)
          throws StatementException {

    final UserGroup userGroup = this.getGroupSessionContext().getUserGroup();

    return new MBeanServer(userGroup, mbeanServerName, true, true, url, useAgent, filter, -1, null);
  }

  /**
   * Copies the name map's values into a new list and sorts it by name, so changing the returned
   * array does not affect the map.
   */
  public MBeanServer[] getServers() {

    final List<MBeanServer> serverList = Lists.newArrayList(this.getNameMapValues());

    Collections.sort(serverList,
                     new Comparator<MBeanServer>() {
                       public int compare(final MBeanServer mbs1,
                                          final MBeanServer mbs2) {
                         return mbs1.getName().compareTo(mbs2.getName());
                       }
                     });

    return serverList.toArray(new MBeanServer[serverList.size()]);
  }

  public MBeanServer getServer(final String name)
          throws StatementException {

    Utils.checkNotNullOrEmpty(name, "MBeanServer name");

    return this.getFromNameMap(name);
  }

  public boolean hasServer(final String name)
          throws StatementException {

    Utils.checkNotNullOrEmpty(name, "MBeanServer name");

    return this.containsName(name);
  }

  public void deleteServer(final String name)
          throws StatementException {

    Utils.checkNotNullOrEmpty(name, "MBeanServer name");

    this.deleteServer(this.getServer(name));
  }

  /**
   * The listener that fireDeleteEvent triggers does the actual unlinking and row deletion.
   */
  public void deleteServer(final MBeanServer mbs)
          throws StatementException {

    Utils.checkNotNull(mbs, "MBeanServer");

    mbs.fireDeleteEvent();
  }


  /**
   * A JMX url counts as valid only if a connection opens and answers getDefaultDomain; any
   * exception on the way is wrapped in a StatementException that names the url.
   */
  private String verifyLocalJmxUrl(final String jmxUrl)
          throws StatementException {

    try {
      final RemoteConnection conn = new RemoteConnection(jmxUrl, false);
      conn.connect();
      conn.getDefaultDomain();
      conn.closeJmxConnection();
    } catch (Exception e) {
      throw new StatementException("Invalid Local JMX url: " + jmxUrl, e);
    }

    return "Valid Local JMX url: " + jmxUrl;
  }

  @Hidden
  public void initFromDbms() {

    final UserGroup userGroup = this.getUserGroup();

    // Both local servers are created before the stored rows are loaded; the system server's filter
    // excludes the MBeanServerDelegate MBean from its results.
    this.platform = MBeanServer.newLocalMBeanServer(userGroup, "platform", "service:platform", "");
    this.system = MBeanServer.newLocalMBeanServer(userGroup, "system", "service:system", "not instanceof 'javax.management.MBeanServerDelegate'");

    Session session = null;
    try {
      session = SessionPoolProvider.getDefault().getReadOnlySession();

      final List<MBeanServer> serverList =
              session.newObjectQuery(MBeanServer.class, true)
                     .execute("select * from mbeanservers where usergroup_ref = ?", new WhereArg(this.getUserGroupId()));

      for (final MBeanServer mbs : serverList) {
        try {
          // false means the listener does not insert again; a server that fails init is logged and
          // the remaining servers are still loaded.
          mbs.init(this.getGroupSessionContext(), false);
          logger.info(mbs + " retrieved.");
        } catch (StatementException e) {
          logger.error(getRetrieveError(mbs, e), e);
        }
      }
    } catch (SQLException e) {
      logger.error("Error retrieving MBeanServers - " + e.getMessage());
    } finally {
      Session.close(session);
    }
  }
}
