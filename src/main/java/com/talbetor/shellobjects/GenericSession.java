/*
 * Represents a connected session, which is itself a connector context: it passes no config member
 * and no MBean server, marks itself non-dynamic, and makes itself its own session. Each instance
 * carries a random auth token, and connectors that later report in are checked against it.
 * launchConnector turns a config member type into the matching start post and submits it over the
 * bridge; a bridge failure is logged rather than thrown. Notification listeners are collected in a
 * list guarded by its own lock.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.talbetor.bridge.RequestException;
import com.talbetor.bridge.msgs.server.StartClientConnectorPost;
import com.talbetor.bridge.msgs.server.StartGenericConnectorPost;
import com.talbetor.bridge.msgs.server.StartServerConnectorByNamePost;
import com.talbetor.bridge.msgs.server.StartServerConnectorByPidPost;
import com.talbetor.bridge.msgs.server.StartServerConnectorByRegexPost;
import com.talbetor.bridge.msgs.server.StartServerConnectorByUrlPost;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.mbeans.connections.sessions.SessionAdminMBean;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.util.HasName;
import com.melrotia.util.Hidden;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.MessageEvent;

public abstract class GenericSession<T extends HasName> extends GenericConnectorContext<T> {
  private static final long serialVersionUID = 1043311443815707510L;
  final private static Log logger = LogFactory.getLog(GenericSession.class);
  /**
   * One SecureRandom shared by all sessions supplies the auth tokens.
   */
  private final static Random randomToken = new SecureRandom();

  /**
   * The decimal text of a random long, which may start with a minus sign; it is fixed for the
   * lifetime of the session.
   */
  private final String authToken = "" + randomToken.nextLong();
  private final List<MBeanListener> notificationList = Lists.newArrayList();
  private final String hostName;

  @Hidden
  @SuppressWarnings("unchecked")
  protected GenericSession(GenericSessionConfig sessionConfig,
                           String sessionName,
                           String hostName,
                           UserGroup userGroup,
                           MessageEvent event,
                           long clientSideClientId)
          throws StatementException {
    // With a null MBean server, isConnected and getRemoteAddress in the parent always go to the
    // client channel, and with dynamicConnector false getConfigName returns the session config's
    // name.
    super(null,
          sessionConfig,
          userGroup,
          null,
          false,
          sessionName,
          event,
          clientSideClientId);

    // A session is its own session, so inherited code that calls getSession() gets this object.
    this.setSession(this);

    this.hostName = hostName;
  }

  @Override
  public String getHostName() {
    return this.hostName;
  }

  @Hidden
  public String getAuthToken() {
    return this.authToken;
  }

  private List<MBeanListener> getNotificationList() {
    return notificationList;
  }

  @Override
  @Hidden
  public SessionAdmin getAdmin() {
    return getGroupSessionContext().getSessionAdmin();
  }

  protected SessionAdminMBean getSessionAdminMBean() {
    return this.getAdmin().getSessionAdminMBean();
  }

  public boolean isClientSession() {
    return this.getSessionConfig().getSessionConfigInfo().isClientSession();
  }

  public boolean isServerSession() {
    return this.getSessionConfig().getSessionConfigInfo().isServerSession();
  }

  @Hidden
  public void addNotification(MBeanListener mbeanListener) {
    // The list is a plain ArrayList, so adds are serialized on the list itself.
    synchronized (this.getNotificationList()) {
      this.getNotificationList().add(mbeanListener);
    }
  }

  @Hidden
  public void launchConnector(SessionConfigMember.Type memberType,
                              String serverValue,
                              int port,
                              boolean dynamicConnector) {
    final StartGenericConnectorPost post;

    // Each member type takes different arguments: client connectors use the server value and port
    // with the client check period; by-name and by-URL use the server value with the server check
    // period; by-PID uses only the port; by-regex uses only the server value.
    switch (memberType) {
      case ClientConnector:
        post = new StartClientConnectorPost(this,
                                            serverValue,
                                            port,
                                            TalbeTorConfig.getJmxClientConnectionCheckPeriodMillis(),
                                            dynamicConnector);
        break;
      case ServerConnectorByName:
        post = new StartServerConnectorByNamePost(this,
                                                  serverValue,
                                                  TalbeTorConfig.getJmxServerConnectionCheckPeriodMillis(),
                                                  dynamicConnector);
        break;
      case ServerConnectorByUrl:
        post = new StartServerConnectorByUrlPost(this,
                                                 serverValue,
                                                 TalbeTorConfig.getJmxServerConnectionCheckPeriodMillis(),
                                                 dynamicConnector);
        break;
      case ServerConnectorByPid:
        post = new StartServerConnectorByPidPost(this, port, dynamicConnector);
        break;
      case ServerConnectorByRegex:
        post = new StartServerConnectorByRegexPost(this, serverValue, dynamicConnector);
        break;
      default:
        // Reached only by a Type constant not handled above; this is thrown as an Error, not a
        // checked exception.
        throw new InternalError("Invalid getMemberType() value: " + memberType);
    }

    try {
      this.getBridgeConnection().submit(this, post);
    }
    catch (ObjectBridgeException e) {
      logger.error(e.getMessage(), e);
    }
  }

  private boolean isValidAuthToken(String clientSessionAuthToken) {
    // Fails when either token is null or empty, and otherwise requires an exact string match.
    return !Strings.isNullOrEmpty(this.getAuthToken())
           && !Strings.isNullOrEmpty(clientSessionAuthToken)
           && this.getAuthToken().equals(clientSessionAuthToken);
  }

  /**
   * On failure the message names the user group and the server value, e.g. "Authentication for
   * ops/host1 failed."
   */
  public void validateAuthToken(String authToken, String serverValue) throws RequestException {
    if (!isValidAuthToken(authToken))
      throw new RequestException(String.format("Authentication for %s/%s failed.",
                                               this.getUserGroup().getName(),
                                               serverValue));
  }
}
