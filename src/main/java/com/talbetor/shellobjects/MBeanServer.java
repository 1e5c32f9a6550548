/*
 * Represents one JMX server connection that belongs to a user group, stored as a row in the
 * mbeanservers table and queried through a JmxConnection. Both constructors register the same
 * listener: when construction completes it inserts the row (only for a constructor call), links
 * the object into its group and the admin's name and id maps, and registers MBeans. When the
 * service url or agent flag changes it forces a reconnect, and on delete it undoes all of this.
 * The full constructor validates its input and then calls init, which creates the connection,
 * parses the filter and fires the completion event. Rows that MBeanServerAdmin reads back are
 * passed to init with constructorCall false, so no second insert happens. MBean queries combine
 * the caller's JMX query with the server's own filter and return results sorted by object name.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.dbms.HasNameForGroup;
import com.talbetor.dbms.TalbeTorDbmsUtils;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.JmxConnection;
import com.talbetor.mbeans.mbeans.mbeanservers.MBeanServerMBean;
import com.talbetor.util.UpdateAction;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.jmxql.JmxQLGrammar;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.remote.JMXServiceURL;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Entity
@Table(name = "mbeanservers")
public class MBeanServer
        extends GroupShellObject<MBeanServer>
        implements HasNameForGroup, ReportOutput {

  @SuppressWarnings("UnusedDeclaration")
  private static final long serialVersionUID = -7198505743168385648L;

  private static final Log logger = LogFactory.getLog(MBeanServer.class);

  /**
   * Attribute names passed to update and checked in onUpdate; SERVICE_URL and USE_AGENT force a
   * reconnect, while FILTER does not because setFilter re-parses the filter itself.
   */
  private static final String SERVICE_URL = "serviceUrl";
  private static final String USE_AGENT = "useAgent";
  private static final String FILTER = "filter";

  /**
   * Non-persisted servers take their ids from this shared counter through decrementAndGet, so the
   * first gets -1, the second -2, and so on, and none of them share an id.
   */
  private static final AtomicLong nonPersistedCounter = new AtomicLong(0L);
  private static final Random randomToken = new SecureRandom();

  /**
   * Each instance gets its own SecureRandom long, turned into decimal text (it may be negative,
   * e.g. "-42"); being transient, it is not stored with the row.
   */
  private final transient String authToken = "" + randomToken.nextLong();
  /**
   * Per-instance parser that turns filter and query text into a JMX QueryExp.
   */
  private final transient JmxQLGrammar jmxql = new JmxQLGrammar();

  /**
   * Created together with the object; init adds it to the system MBean server.
   */
  private transient MBeanServerMBean mbeanServerMBean = new MBeanServerMBean(this);
  /**
   * Stays null until init runs; isConnected and getStatus check for null, but the other callers of
   * getJmxConnection expect init to have run.
   */
  private transient JmxConnection jmxConnection = null;
  private transient ServerConnectorContext serverConnectorContext = null;
  /**
   * Defaults to true; when false, getHostName reports the local host and
   * getServerConnectorContextDesc reports local.
   */
  private transient boolean bridged = true;
  /**
   * Only set by the full constructor; getConnectionDesc falls back to pidDesc when url is null.
   */
  private transient int pid = -1;
  private transient String pidDesc = null;
  /**
   * Parsed form of filter; null means either that there is no filter or that it failed to parse,
   * and isFilterValid relies on exactly this.
   */
  private transient QueryExp filterQueryExp = null;


  /**
   * For persisted servers the database sequence supplies the id; for non-persisted ones the
   * constructor overwrites the default -1 with a counter value.
   */
  @Id
  @SequenceGenerator(name = "mbeanservers_seq", sequenceName = "mbeanservers_server_id_seq")
  @GeneratedValue(generator = "mbeanservers_seq", strategy = GenerationType.SEQUENCE)
  private long server_id = -1L;

  /**
   * Id of the owning group, copied from userGroup.getUserGroupId() in the full constructor.
   */
  private long usergroup_ref = -1L;
  private String name = null;

  @Column(name = "serviceurl")
  private String url = null;

  @Column(name = "useagent")
  private boolean useAgent = false;
  /**
   * JMX query text applied to every MBean lookup; null, empty or whitespace-only text counts as no
   * filter in hasFilter.
   */
  private String filter = null;

  /**
   * The group session context starts as null here; init sets it later, so the object cannot be
   * used before init.
   */
  @Hidden
  public MBeanServer() {
    super(null);

    addListener(new ShellObjectListener<MBeanServer>() {
      @Override
      public void onConstructorComplete(final boolean constructorCall,
                                        final DsjiSessionContext dsjiSessionContext,
                                        final MBeanServer mbs)
              throws StatementException {

        // constructorCall is true only when init is called from the full constructor; objects
        // loaded from the database already have their row, so nothing is inserted for them.
        if (constructorCall)
          TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), dsjiSessionContext, mbs);

        mbs.getUserGroup().addChild(mbs);
        mbs.getAdmin().addToNameMap(mbs);
        mbs.getAdmin().addToObjectIdMap(mbs);
        // MBeans are registered only after the object is in the group and both admin maps.
        mbs.registerMBeans();
      }

      @Override
      public void onUpdate(final MBeanServer mbs, final String attribName)
              throws StatementException {
        // Any other attribute name, FILTER included, leaves the connection untouched.
        if (attribName.equals(SERVICE_URL) || attribName.equals(USE_AGENT))
          getJmxConnection().forceReconnect();
      }

      @Override
      public void onDelete(final DsjiSessionContext dsjiSessionContext, final MBeanServer mbs)
              throws StatementException {
        // The object is unlinked from the group and the maps before its row is deleted, and its
        // MBeans are unregistered last.
        mbs.getUserGroup().removeChild(mbs);
        mbs.getAdmin().removeFromNameMap(mbs);
        mbs.getAdmin().removeFromObjectIdMap(mbs);

        TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), dsjiSessionContext, mbs);
        mbs.unregisterMBeans();
      }
    });
  }

  /**
   * bridged=false with persisted=false makes a local read-only server; bridged=true with
   * persisted=true is what MBeanServerAdmin.newServer builds.
   */
  @Hidden
  public MBeanServer(final UserGroup userGroup,
                     final String name,
                     final boolean bridged,
                     final boolean persisted,
                     final String url,
                     final boolean useAgent,
                     final String filter,
                     final int pid,
                     final String pidDesc)
          throws StatementException {

    // userGroup is dereferenced here, so a null group fails with NullPointerException before
    // anything else runs.
    super(userGroup.getGroupSessionContext());

    addListener(new ShellObjectListener<MBeanServer>() {
      @Override
      public void onConstructorComplete(final boolean constructorCall,
                                        final DsjiSessionContext dsjiSessionContext,
                                        final MBeanServer mbs)
              throws StatementException {

        if (constructorCall)
          TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), dsjiSessionContext, mbs);

        mbs.getUserGroup().addChild(mbs);
        mbs.getAdmin().addToNameMap(mbs);
        mbs.getAdmin().addToObjectIdMap(mbs);
        mbs.registerMBeans();
      }

      @Override
      public void onUpdate(final MBeanServer mbs, final String attribName)
              throws StatementException {
        if (attribName.equals(SERVICE_URL) || attribName.equals(USE_AGENT))
          getJmxConnection().forceReconnect();
      }

      @Override
      public void onDelete(final DsjiSessionContext dsjiSessionContext, final MBeanServer mbs)
              throws StatementException {
        mbs.getUserGroup().removeChild(mbs);
        mbs.getAdmin().removeFromNameMap(mbs);
        mbs.getAdmin().removeFromObjectIdMap(mbs);

        TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), dsjiSessionContext, mbs);
        mbs.unregisterMBeans();
      }
    });

    // The name is checked before any field is set; an empty or null name throws and nothing is
    // inserted.
    Utils.checkNotNullOrEmpty(name, "MBeanServer name");

    // Both flags are set before the persisted branch below reads isPersisted().
    this.setBridged(bridged);
    this.setPersisted(persisted);

    this.usergroup_ref = userGroup.getUserGroupId();
    this.name = name;
    this.url = url;
    this.useAgent = useAgent;
    this.filter = filter;
    this.pid = pid;
    this.pidDesc = pidDesc;

    // Test url
    if (Utils.isValidString(this.getUrl()) && !TalbeTorConfig.isLocalUrl(this.getUrl()))
      Utils.getJmxServiceUrl(this.getUrl());

    // Do this test before the insert into the database
    if (!this.isPersisted()) {
      // With a negative id and read-only status, this object stays apart from the
      // sequence-generated ids of stored rows.
      this.server_id = nonPersistedCounter.decrementAndGet();
      this.setReadonly(true);
    }
    else {
      // Before init writes the row, a persisted name must pass three checks: it is not a name
      // TalbeTorConfig.isLocalName reports, it does not start with Unnamed-, and it is unique
      // within the group.
      if (TalbeTorConfig.isLocalName(this.getName()))
        throw new StatementException("MBeanServer " + Utils.quote(this.getName()) + " is already defined.");

      // For example, "Unnamed-1" is rejected here even if no other server in the group uses that
      // name.
      if (this.getName().startsWith("Unnamed-"))
        throw new StatementException("Invalid MBeanServer name: " + this.getName());

      TalbeTorDbmsUtils.checkForUniqueNameForGroup(SessionPoolProvider.getDefault(), this);
    }

    // Because the insert runs from init through the completion listener, every check above has
    // already passed when the row is written.
    this.init(userGroup.getGroupSessionContext(), true);

  }

  /**
   * Builds a local server: not bridged, not persisted, no agent. On a StatementException it logs
   * the error and returns null, so a caller may receive null.
   */
  @Hidden
  public static MBeanServer newLocalMBeanServer(final UserGroup localUserGroup,
                                                final String name,
                                                final String url,
                                                final String filter) {
    try {
      return new MBeanServer(localUserGroup, name, false, false, url, false, filter, -1, null);
    } catch (StatementException e) {
      logger.error(e);
      return null;
    }
  }

  /**
   * The context is set first, and the completion event fires last, so listeners see an object that
   * already has its connection and parsed filter. It runs both for new objects (constructorCall
   * true) and for rows loaded from the database (false).
   */
  @Hidden
  public void init(final GroupSessionContext groupSessionContext,
                   final boolean constructorCall)
          throws StatementException {

    this.setGroupSessionContext(groupSessionContext);

    addMBean(getJmxSystemMBeanServer(), MBeanServer.this.getMBeanServerMBean());

    // Each call creates a new connection and replaces any earlier one.
    this.jmxConnection = JmxConnection.create(this);

    // A filter that cannot be parsed does not make init fail; it only leaves isFilterValid false.
    this.evaluateFilter();

    this.fireConstructorCompleteEvent(constructorCall);
  }

  @Override
  @Hidden
  public long getObjectId() {
    return this.server_id;
  }

  public long getServerId() {
    return this.getObjectId();
  }

  /**
   * Returns the url whenever it is non-null, even if it is empty; only a null url falls back to
   * pidDesc.
   */
  public String getConnectionDesc() {
    if (this.getUrl() != null)
      return this.getUrl();
    else
      return this.getPidDesc();
  }

  public String getUrl() {
    return this.url;
  }

  public String getPidDesc() {
    return this.pidDesc;
  }

  public int getPid() {
    return this.pid;
  }


  @Hidden
  public boolean isBridged() {
    return this.bridged;
  }

  @Hidden
  public void setBridged(final boolean bridged) {
    this.bridged = bridged;
  }

  @Hidden
  public String getAuthToken() {
    return this.authToken;
  }

  @Hidden
  public void setServerConnectorContext(final ServerConnectorContext serverConnectorContext) {
    this.serverConnectorContext = serverConnectorContext;
  }

  @Hidden
  public ServerConnectorContext getServerConnectorContext() {
    return this.serverConnectorContext;
  }

  @Override
  @Hidden
  public long getUserGroupId() {
    return this.usergroup_ref;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Hidden
  public MBeanServerMBean getMBeanServerMBean() {
    return this.mbeanServerMBean;
  }

  public String getFilter() {
    return this.filter;
  }

  /**
   * Returns the text no filter when Utils.isValidString rejects the filter.
   */
  @Hidden
  public String getFilterForReport() {
    return Utils.isValidString(this.getFilter()) ? this.getFilter() : "no filter";
  }

  /**
   * False both when there is no filter and when the filter failed to parse.
   */
  public boolean isFilterValid() {
    return this.filterQueryExp != null;
  }

  /**
   * For example, a filter of "   " trims to length 0 and counts as no filter.
   */
  public boolean hasFilter() {
    return this.getFilter() != null && this.getFilter().trim().length() > 0;
  }

  /**
   * Catching Throwable means any parse failure only clears filterQueryExp and never reaches the
   * caller.
   */
  private void evaluateFilter() {
    if (!this.hasFilter())
      this.filterQueryExp = null;
    else {
      try {
        this.filterQueryExp = this.getJmxQL().asQueryExp(this.getFilter());
      } catch (final Throwable e) {
        this.filterQueryExp = null;
      }
    }
  }

  /**
   * With a valid filter F and query Q the result is Query.and(F, Q); with Q null it is F alone;
   * with no valid filter it is Q unchanged, which may be null.
   */
  @Hidden
  public QueryExp getMergedQueryExp(final QueryExp queryExp) {
    if (this.isFilterValid())
      if (queryExp == null)
        return this.filterQueryExp;
      else
        return Query.and(this.filterQueryExp, queryExp);
    else
      return queryExp;
  }

  /**
   * When not bridged, returns the local host name. When bridged, returns the session's host only
   * if connected and a connector context exists; otherwise it returns Not connected.
   */
  public String getHostName() {
    if (!this.isBridged())
      return Utils.getHostName();

    if (this.isConnected() && this.getServerConnectorContext() != null)
      return this.getServerConnectorContext().getSession().getHostName();
    else
      return "Not connected";
  }


  /**
   * Throws for a null or empty url. For a url that TalbeTorConfig.isLocalUrl accepts it returns
   * null, so callers must handle null for local servers.
   */
  @Hidden
  public JMXServiceURL getJmxServiceUrl()
          throws StatementException {
    if (Strings.isNullOrEmpty(this.getUrl()))
      throw new StatementException("Null MBeanServer service url");

    if (TalbeTorConfig.isLocalUrl(this.getUrl()))
      return null;

    return Utils.getJmxServiceUrl(this.getUrl());
  }

  /**
   * The url is parsed before update, so a malformed url throws before the field or the connection
   * changes. Inside execute, the text and the parsed JMXServiceURL go to the connection together,
   * and onUpdate then forces a reconnect for SERVICE_URL.
   */
  public void setUrl(final String newServiceUrl)
          throws StatementException {

    Utils.checkNotNullOrEmpty(newServiceUrl, "Service URL");

    final JMXServiceURL serviceURL = Utils.getJmxServiceUrl(newServiceUrl);

    update(SERVICE_URL, newServiceUrl, new UpdateAction() {
      public void execute() {
        MBeanServer.this.url = newServiceUrl;
        MBeanServer.this.getJmxConnection().setServiceUrl(newServiceUrl, serviceURL);
      }
    });
  }

  public boolean getUseAgent() {
    return this.useAgent;
  }

  /**
   * No validation is done; the new flag goes to the connection, and onUpdate reconnects for
   * USE_AGENT.
   */
  public void setUseAgent(final boolean newUseAgent)
          throws StatementException {

    update(USE_AGENT, newUseAgent, new UpdateAction() {
      public void execute() {
        MBeanServer.this.useAgent = newUseAgent;
        MBeanServer.this.getJmxConnection().setUseAgent(newUseAgent);
      }
    });
  }

  /**
   * null is rejected but an empty string is accepted and clears the filter; the filter is
   * re-parsed inside execute, so a bad filter is stored but leaves isFilterValid false.
   */
  public void setFilter(final String newFilter)
          throws StatementException {

    Utils.checkNotNull(newFilter, "Filter");

    update(FILTER, newFilter, new UpdateAction() {
      public void execute() {
        MBeanServer.this.filter = newFilter;
        MBeanServer.this.evaluateFilter();
      }
    });
  }


  @Hidden
  public JmxConnection getJmxConnection() {
    return this.jmxConnection;
  }

  @Override
  @Hidden
  public MBeanServerAdmin getAdmin() {
    return this.getMBeanServerAdmin();
  }


  /**
   * This method and the next two pass the call to the connection and wrap any IOException in a
   * StatementException.
   */
  public String getDefaultDomainName()
          throws StatementException {
    try {
      return this.getJmxConnection().getDefaultDomain();
    } catch (IOException e) {
      throw new StatementException(e);
    }
  }

  public String[] getDomains()
          throws StatementException {
    try {
      return this.getJmxConnection().getDomains();
    } catch (IOException e) {
      throw new StatementException(e);
    }
  }

  public Integer getMBeanCount()
          throws StatementException {
    try {
      return this.getJmxConnection().getMBeanCount();
    } catch (IOException e) {
      throw new StatementException(e);
    }
  }

  public MBean[] getMBeans(final String name)
          throws StatementException {
    return this.getMBeans(name, null);
  }

  private JmxQLGrammar getJmxQL() {
    return this.jmxql;
  }

  /**
   * A null name becomes ObjectName.WILDCARD; the query is parsed and then merged with the server's
   * filter before the connection is asked for names. Results are sorted with ObjectName.compareTo,
   * so repeated calls list MBeans in the same order.
   */
  public MBean[] getMBeans(final String name,
                           final String query)
          throws StatementException {

    final ObjectName nameArg = getObjectNameArg(name);

    final QueryExp queryExp = this.getJmxQL().asQueryExp(query);
    final QueryExp mergedQueryExp = this.getMergedQueryExp(queryExp);
    final List<MBean> mbeanList = Lists.newArrayList();

    try {
      for (final ObjectName obj : this.getJmxConnection().queryNames(nameArg, mergedQueryExp))
        mbeanList.add(new MBean(this, obj));
    } catch (IOException e) {
      throw new StatementException(e);
    }

    Collections.sort(mbeanList,
                     new Comparator<MBean>() {
                       public int compare(final MBean mBean1, final MBean mBean2) {
                         return mBean1.getObjectName().compareTo(mBean2.getObjectName());
                       }
                     });

    return mbeanList.toArray(new MBean[mbeanList.size()]);
  }

  /**
   * A null name matches every MBean through ObjectName.WILDCARD; a malformed name is wrapped in a
   * StatementException.
   */
  @Hidden
  public static ObjectName getObjectNameArg(final String name)
          throws StatementException {

    if (name == null)
      return ObjectName.WILDCARD;

    try {
      return new ObjectName(name);
    } catch (MalformedObjectNameException e) {
      throw new StatementException(e);
    }

  }

  public MBean[] getMBeans()
          throws StatementException {
    return this.getMBeans(null);
  }

  /**
   * The argument is used as an object name pattern, not as a JMX query; the first match in sorted
   * order is returned, or null if nothing matches.
   */
  public MBean getMBean(final String query)
          throws StatementException {
    final MBean[] mbeans = this.getMBeans(query);
    return (mbeans == null || mbeans.length == 0) ? null : mbeans[0];
  }

  /**
   * Returns false before init, when the connection is still null.
   */
  public boolean isConnected() {
    return (this.getJmxConnection() != null) && this.getJmxConnection().isJmxConnected();
  }

  /**
   * Reports connected together with the time of the last connect; otherwise the connection's
   * failure message if there is one; otherwise not connected.
   */
  private String getStatus() {
    if (this.isConnected())
      return "connected at " + new Date(this.getJmxConnection().getLastConnectActionTime());
    else if (this.getJmxConnection() != null && !Strings.isNullOrEmpty(this.getJmxConnection().getJmxConnectFailureMsg()))
      return "failed to connect " + Utils.braced(this.getJmxConnection().getJmxConnectFailureMsg());
    else
      return "not connected";
  }

  /**
   * This method and the next five look up the single MBean registered under the standard
   * java.lang.management name.
   */
  public MBean getClassLoadingMXBean()
          throws StatementException {
    return getMBean(ManagementFactory.CLASS_LOADING_MXBEAN_NAME);
  }

  public MBean getMemoryMXBean()
          throws StatementException {
    return getMBean(ManagementFactory.MEMORY_MXBEAN_NAME);
  }

  public MBean getThreadMXBean()
          throws StatementException {
    return getMBean(ManagementFactory.THREAD_MXBEAN_NAME);
  }

  public MBean getRuntimeMXBean()
          throws StatementException {
    return getMBean(ManagementFactory.RUNTIME_MXBEAN_NAME);
  }

  public MBean getCompilationMXBean()
          throws StatementException {
    return getMBean(ManagementFactory.COMPILATION_MXBEAN_NAME);
  }

  public MBean getOperatingSystemMXBean()
          throws StatementException {
    return getMBean(ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME);
  }

  // Pattern so that every pool (each has its own name key) is matched
  public MBean[] getMemoryPoolMXBeans()
          throws StatementException {
    return getMBeans(ManagementFactory.MEMORY_POOL_MXBEAN_DOMAIN_TYPE + ",*");
  }

  public MBean[] getMemoryManagerMXBeans()
          throws StatementException {
    return getMBeans(ManagementFactory.MEMORY_MANAGER_MXBEAN_DOMAIN_TYPE + ",*");
  }

  public MBean[] getGarbageCollectorMXBeans()
          throws StatementException {
    return getMBeans(ManagementFactory.GARBAGE_COLLECTOR_MXBEAN_DOMAIN_TYPE + ",*");
  }

  /**
   * Reads every mbeanlisteners row whose server_ref is this server's id and reattaches each
   * listener. A row whose NotifListener is missing is logged and skipped; any other failure in a
   * row is logged and the loop moves on. An SQLException stops the loop, and the session is closed
   * in every case.
   */
  @Hidden
  public void initMBeanListenersFromDbms() {
    final long serverId = this.getObjectId();

    Session session = null;
    try {
      session = SessionPoolProvider.getDefault().getReadOnlySession();

      final List<MBeanListener> mBeanListenerList =
              session.newObjectQuery(MBeanListener.class, true)
                     .execute("select * from mbeanlisteners where server_ref = ?", new WhereArg(serverId));

      for (final MBeanListener mbeanListener : mBeanListenerList) {
        final long listenerId = mbeanListener.getListenerRef();
        final String name = mbeanListener.getName();
        final String objectNameStr = mbeanListener.getObjectNameStr();
        final NotifListener notifListener =
                this.getNotificationAdmin()
                    .getFromObjectIdMap(NotifListener.class, listenerId);

        if (notifListener == null) {
          logger.error("Missing NotificationListener with ID " + listenerId);
          continue;
        }

        try {
          final GroupSessionContext groupSessionContext = notifListener.getGroupSessionContext();
          final NotifListenerAdmin notifListenerAdmin = groupSessionContext.getNotifListenerAdmin();
          final MBeanServerAdmin mbeanServerAdmin = groupSessionContext.getMBeanServerAdmin();
          // The server is resolved through the admin of the listener's own group, using the row's
          // server_ref.
          final MBeanServer mbs = mbeanServerAdmin.getObjectById(mbeanListener.getServerRef());
          final MBean mbean = mbs.getMBean(objectNameStr);

          if (mbean == null)
            throw new StatementException(String.format("No MBean found for %s using MBeanServer %s", objectNameStr, mbs));

          // Stale links with the same name and the old id entry are removed before init, so a
          // repeated load does not leave duplicates.
          if (notifListener.hasChild(MBeanListener.class, name))
            notifListener.removeChild(mbeanListener);

          if (mbean.getMBeanServer().hasChild(MBeanListener.class, name))
            mbean.getMBeanServer().removeChild(mbeanListener);

          if (notifListenerAdmin.hasObjectId(mbeanListener))
            notifListenerAdmin.removeFromObjectIdMap(mbeanListener);

          mbeanListener.init(notifListener, mbean, false);

          // Clearing before adding keeps the notification subscription from being registered
          // twice.
          mbeanListener.clearMBeanListener(notifListener);
          mbeanListener.addMBeanListener(notifListener);

        } catch (final Throwable e) {
          logger.error("Error starting " + Utils.quote(name) + " - " + e.getMessage(), e);
        }
      }
    } catch (SQLException e) {
      // Only the message is logged here, without the stack trace.
      logger.error("Error retrieving notification listener - " + e.getMessage());
    } finally {
      Session.close(session);
    }
  }

  @Override
  @Hidden
  public String getReportOutput(final Object val) {
    return val.toString();
  }

  /**
   * Returns local when not bridged, the connector's MBean name when a connector context exists,
   * and No client session otherwise.
   */
  public String getServerConnectorContextDesc() {
    if (!this.isBridged())
      return "local";
    else if (this.getServerConnectorContext() != null)
      return this.getServerConnectorContext().getMBeanNameDesc();
    else
      return "No client session";
  }

  @Override
  public String toString() {
    // Joins the class name, quoted name, connector description, quoted url, filter text and
    // status; newlines in the status become spaces so the output stays on one line.
    return String.format("%s %s [%s] %s [%s] [%s]",
                         this.getClass().getSimpleName(),
                         Utils.quote(this.getName()),
                         this.getServerConnectorContextDesc(),
                         Utils.quote(this.getUrl()),
                         this.getFilterForReport(),
                         this.getStatus().replace('\n', ' '));
  }

}
