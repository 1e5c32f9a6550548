/*
 * Holds the live state of one connector or session seen from the server side: connection flag,
 * client channel context, message counters, a recent log of entries, and links to its session
 * config, user group and MBean server. The constructor marks the context as connected at once,
 * with a new ClientContext built from the incoming network event. Outbound messages (log entries,
 * stop requests) are sent through the singleton bridge connection, and send failures are only
 * logged. A static name-keyed registry and one shared counter sit alongside the instances.
 * Equality and hashing use the numeric context id taken from that counter.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.talbetor.bridge.ClientContext;
import com.talbetor.bridge.MessageScoreBoard;
import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.bridge.msgs.commonconnector.LogEntryPost;
import com.talbetor.bridge.msgs.server.SendLogEntryPost;
import com.talbetor.bridge.msgs.server.StopConnectorPost;
import com.talbetor.mbeans.connections.connectors.GenericConnectorMBean;
import com.talbetor.mbeans.statistics.MessageStatistics;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.polydsl.util.HasName;
import com.melrotia.util.Hidden;
import com.melrotia.util.LogLevel;
import com.melrotia.util.RollingQueue;
import com.melrotia.util.Utils;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.MessageEvent;

public abstract class GenericConnectorContext<T extends HasName> extends GroupShellObject<T>
        implements HasName, ReportOutput, MessageStatistics.ScoreBoardSource {
  final private static Log logger = LogFactory.getLog(GenericConnectorContext.class);
  private static final long serialVersionUID = 7158035654240871881L;

  /**
   * Shared by contextId and generateClientName, so ids and generated client names draw from one
   * increasing sequence for the whole process, starting at 1.
   */
  private static final AtomicLong counter = new AtomicLong(0L);
  /**
   * Registry shared by every context and keyed by name; it is filled only through
   * addConnectorContext, not by the constructor.
   */
  private static final Map<String, GenericConnectorContext> clientConnectorContextMap = Maps.newConcurrentMap();

  /**
   * Recent log entries for this connector, created with a size of 200; addLogEntry feeds it and
   * clearLog empties it.
   */
  private final transient RollingQueue<LogEntryPost> logEntryPosts = RollingQueue.newQueue(200);
  private final transient MessageScoreBoard messageScoreBoard = new MessageScoreBoard();
  private final transient AtomicBoolean connected = new AtomicBoolean(false);
  private final transient Date startTime = new Date();
  /**
   * Fixed at construction; equals, hashCode and getObjectId all rely on this value.
   */
  private final transient long contextId = counter.incrementAndGet();
  private transient GenericSession session = null;
  private transient ClientContext clientContext = null;
  /**
   * Stays -1 until the constructor or a later setter supplies the client's own id.
   */
  private transient long clientSideClientId = -1;
  private transient long lastConnectTime = 0;

  private final transient GenericSessionConfig sessionConfig;
  // For non-dynamic connectors
  private final transient SessionConfigMember configMember;

  private final transient UserGroup userGroup;
  private final transient MBeanServer mbeanServer;
  private final transient boolean dynamicConnector;
  private final transient String sessionName;

  @Hidden
  @SuppressWarnings("unchecked")
  protected GenericConnectorContext(SessionConfigMember configMember,
                                    GenericSessionConfig sessionConfig,
                                    UserGroup userGroup,
                                    MBeanServer mbeanServer,
                                    boolean dynamicConnector,
                                    String sessionName,
                                    MessageEvent event,
                                    long clientSideClientId) {
    // No shell context is handed to the parent; the group session context is set below from the
    // user group instead.
    super(null);

    this.sessionConfig = sessionConfig;
    this.configMember = configMember;
    this.userGroup = userGroup;
    this.mbeanServer = mbeanServer;
    this.dynamicConnector = dynamicConnector;
    this.sessionName = sessionName;

    this.setPersisted(false);

    this.setGroupSessionContext(userGroup.getGroupSessionContext());

    // This order matters: sessionName is already assigned, so getName() gives the ClientContext a
    // real name, and the non-null ClientContext makes setConnectStatus zero the scoreboard at
    // creation.
    this.setClientSideClientId(clientSideClientId);
    this.setConnectStatus(true, new ClientContext(this.getName(), event));
  }

  protected ServerBridgeConnection getBridgeConnection() {
    return ServerBridgeConnection.getSingleton();
  }

  @Hidden
  public RollingQueue<LogEntryPost> getLog() {
    return logEntryPosts;
  }

  public String getConfigName() {
    if (this.isDynamicConnector())
      return "Dynamic";
    else
      return getSessionConfig().getName();
  }

  @Hidden
  public GenericSessionConfig getSessionConfig() {
    return this.sessionConfig;
  }

  @Hidden
  public SessionConfigMember getConfigMember() {
    return configMember;
  }

  @Override
  public long getObjectId() {
    return this.contextId;
  }

  @Hidden
  public MBeanServer getMBeanServer() {
    return this.mbeanServer;
  }

  public boolean isDynamicConnector() {
    return this.dynamicConnector;
  }

  @Hidden
  public long getClientSideClientId() {
    return this.clientSideClientId;
  }

  @Hidden
  public void setClientSideClientId(long clientSideClientId) {
    this.clientSideClientId = clientSideClientId;
  }

  @Hidden
  public void setSession(GenericSession session) {
    this.session = session;
  }

  @Hidden
  public GenericSession getSession() {
    return this.session;
  }

  @Override
  @Hidden
  public String getName() {
    return this.sessionName;
  }

  @Override
  @Hidden
  public UserGroup getUserGroup() {
    return userGroup;
  }

  @Hidden
  public ClientContext getClientContext() {
    return this.clientContext;
  }

  @Override
  @Hidden
  public MessageScoreBoard getMessageScoreBoard() {
    return this.messageScoreBoard;
  }

  public Date getStartTime() {
    return this.startTime;
  }

  public long getLastConnectTime() {
    return this.lastConnectTime;
  }

  @Hidden
  private static Map<String, GenericConnectorContext> getClientConnectorContextMap() {
    return clientConnectorContextMap;
  }

  @Hidden
  public void addLogEntry(LogEntryPost post) {
    this.getLog().addToQueue(post);
    // Each entry is kept in the local queue and also forwarded to the user group's logging MBean,
    // which decides from the post whether it is written to XMPP.
    this.getUserGroup().getUserGroupLoggingMBean().addLogEntry(logger, post.isWriteToXmpp(), post.asLogEntry());
  }

  public void clearLog() {
    this.getLog().clear();
  }

  /**
   * Unlike addLogEntry, this records nothing locally; it wraps the message in a post and sends it
   * across the bridge.
   */
  public void submitLogEntry(LogLevel logLevel, String msg) {
    this.submit(new SendLogEntryPost(logLevel, msg));
  }

  @Hidden
  public static GenericConnectorContext getClientConnectorContext(String name) {
    return getClientConnectorContextMap().get(name);
  }

  @Hidden
  public static GenericConnectorContext addConnectorContext(GenericConnectorContext connectorContext) {
    // Any context already registered under the same name is replaced, and that previous context is
    // returned (null if there was none).
    return getClientConnectorContextMap().put(connectorContext.getName(), connectorContext);
  }

  @Hidden
  public static GenericConnectorContext removeClientConnectorContext(String name) {
    return getClientConnectorContextMap().remove(name);
  }

  @Hidden
  public static String generateClientName(String groupName, String name) {
    // Builds "group:name:n" with the next counter value, e.g. "ops:db:8" if contextId 7 was the
    // last number taken; each call uses up a number.
    return String.format("%s:%s:%d", groupName, name, counter.incrementAndGet());
  }

  /**
   * The connect time is updated on both connect and disconnect, but counters and statistics are
   * cleared only when a client context is supplied, so passing null keeps the figures gathered so
   * far.
   */
  @Hidden
  public void setConnectStatus(boolean connected, ClientContext clientContext) {
    this.connected.set(connected);
    this.clientContext = clientContext;
    this.lastConnectTime = System.currentTimeMillis();

    if (this.getClientContext() != null) {
      this.getMessageScoreBoard().getToServerRequestCounter().set(0L);
      this.getMessageScoreBoard().getToServerPostCounter().set(0L);
      this.getMessageScoreBoard().getToClientRequestCounter().set(0L);
      this.getMessageScoreBoard().getToClientPostCounter().set(0L);
      this.getMessageScoreBoard().getRequestStatistics().clear();
      this.getMessageScoreBoard().getPostStatistics().clear();
    }
  }

  @Hidden
  public void submit(RequestFromServer request) {
    try {
      // A bridge failure is logged and swallowed, so callers cannot tell whether the request was
      // sent.
      this.getBridgeConnection().submit(this, request);
    }
    catch (ObjectBridgeException e) {
      logger.error(e.getMessage(), e);
    }
  }

  @Hidden
  public void stopConnector() {
    this.submit(new StopConnectorPost());
  }

  public boolean isConnected() {

    // A non-bridged MBean server counts as always connected; with a null server the check falls
    // through to the client channel.
    if (this.getMBeanServer() != null && !this.getMBeanServer().isBridged()) // Local
      return true;

    boolean retval;

    // Read once into a local so the null check and the channel call see the same context even if
    // setConnectStatus runs meanwhile.
    final ClientContext clientContext = this.getClientContext();
    if (clientContext == null)
      retval = false;
    else
      retval = clientContext.getChannel().isConnected();

    if (!retval)
      return false;

    return retval;
  }

  /**
   * Yields for example "Connected at <date> from <remote> [<host>]"; the "from" part is dropped
   * when the remote address is null or empty.
   */
  public String getConnectDesc() {
    return String.format("%s at %s %s [%s]",
                         (this.isConnected())
                         ? "Connected" : "Disconnected",
                         new Date(this.getLastConnectTime()).toString(),
                         (Strings.isNullOrEmpty(this.getRemoteAddress())) ? "" : "from " + this.getRemoteAddress(),
                         this.getHostName());
  }

  /**
   * Local servers report "localhost"; otherwise the channel's remote address is used, or "Not
   * connected" if there is no client context.
   */
  public String getRemoteAddress() {
    if (getMBeanServer() != null && !getMBeanServer().isBridged())
      return "localhost";

    if (this.getClientContext() != null)
      return this.getClientContext().getChannel().getRemoteAddress().toString();
    else
      return "Not connected";
  }

  /**
   * When connected, this relies on a session having been set; a null session here would throw.
   */
  public String getHostName() {
    if (!this.isConnected())
      return "Not connected";
    else
      return getSession().getHostName();
  }

  @Override
  @Hidden
  public boolean equals(Object obj) {
    // Two contexts are equal only when their context ids match, whatever their other fields hold.
    return obj != null
           &&
           obj instanceof GenericConnectorContext
           &&
           this.getObjectId() == ((GenericConnectorContext)obj).getObjectId();
  }

  @Override
  @Hidden
  public int hashCode() {
    return Objects.hashCode(this.getObjectId());
  }

  @Override
  @Hidden
  public String getReportOutput(Object val) {
    return val.toString();
  }

  protected String getMBeanNameDesc() {
    return this.getConnectorMBean().getMBeanName();
  }

  /**
   * For a static connector this gives the config name, followed by the member in brackets when a
   * config member is present, e.g. "prod [member]".
   */
  protected String getConfigDesc() {
    if (this.isDynamicConnector()) {
      return "Dynamic Connector";
    }
    else {
      final String configName = this.getSessionConfig().getSessionConfigInfo().getName();
      if (this.getConfigMember() == null)
        return configName;
      else
        return String.format("%s [%s]",
                             configName,
                             this.getConfigMember().toString());
    }
  }

  /**
   * Subclasses supply the MBean whose name getMBeanNameDesc and toString show.
   */
  protected abstract GenericConnectorMBean getConnectorMBean();

  @Override
  public String toString() {
    return String.format("%s %s %s [%s]",
                         this.getClass().getSimpleName(), Utils.quote(this.getMBeanNameDesc()),
                         this.getConfigDesc(), this.getConnectDesc());
  }
}
