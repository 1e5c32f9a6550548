/*
 * Tracks the sessions of one group session context, client and server alike, in the name map of
 * its connector-admin base, and lists them split by type. Its client listener ignores successful
 * authentication. On disconnect it fires the session's delete event, which for a ServerSession
 * runs the listener that removes it from its config, the connector context and its admin's name
 * map. A StatementException from that deletion is logged, not rethrown. Listings use Guava's lazy
 * filter and transform views, copied into arrays when returned.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.connections.sessions.SessionAdminMBean;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.MessageEvent;

public class SessionAdmin
    extends GenericConnectorAdmin<GenericSession> {

  /**
   * Used only to log failures of the delete event fired on disconnect.
   */
  private static final Log logger = LogFactory.getLog(SessionAdmin.class);

  private final SessionAdminMBean sessionAdminMBean;

  @Hidden
  public SessionAdmin(final GroupSessionContext groupSessionContext) {
    super(groupSessionContext);

    // Created in the constructor and returned by getSessionAdminMBean.
    this.sessionAdminMBean = new SessionAdminMBean(this);

    // The listener is added once per admin and applies to every session it tracks.
    this.addClientListener(
        new ClientListener<GenericSession>() {
          final GenericSessionConfigAdmin configAdmin = groupSessionContext.getClientSessionConfigAdmin();

          @Override
          public void onAuthenticateSuccess(final GenericSession session,
                                            final MessageEvent event) {
          }

          @Override
          public void onDisconnect(final GenericSession config, final MessageEvent event) {
            try {
              // The disconnect drives deletion; a failure is logged so disconnect handling carries
              // on without an exception.
              config.fireDeleteEvent();
            }
            catch (StatementException e) {
              logger.error(e);
            }
          }
        });
  }

  public ClientSession[] getClientSessions() {
    // filter returns a live view over the name map; the cast in transform cannot fail, because the
    // predicate admits only ClientSession instances.
    final Collection<GenericSession> sessions = Collections2.filter(this.getNameMapValues(),
                                                                    new Predicate<GenericSession>() {
                                                                      @Override
                                                                      public boolean apply(final GenericSession session) {
                                                                        return session instanceof ClientSession;
                                                                      }
                                                                    });

    final Collection<ClientSession> clientSessions = Collections2.transform(sessions,
                                                                            new Function<GenericSession, ClientSession>() {
                                                                              @Override
                                                                              public ClientSession apply(final GenericSession session) {
                                                                                return (ClientSession)session;
                                                                              }
                                                                            });
    // toArray materializes both views here, so the array reflects the map at call time.
    return clientSessions.toArray(new ClientSession[clientSessions.size()]);
  }

  public ServerSession[] getServerSessions() {
    // Same filter-then-cast steps for ServerSession; a session of any other GenericSession subtype
    // appears in neither array.
    final Collection<GenericSession> sessions = Collections2.filter(this.getNameMapValues(),
                                                                    new Predicate<GenericSession>() {
                                                                      @Override
                                                                      public boolean apply(final GenericSession session) {
                                                                        return session instanceof ServerSession;
                                                                      }
                                                                    });

    final Collection<ServerSession> serverSessions = Collections2.transform(sessions,
                                                                            new Function<GenericSession, ServerSession>() {
                                                                              @Override
                                                                              public ServerSession apply(final GenericSession session) {
                                                                                return (ServerSession)session;
                                                                              }
                                                                            });
    return serverSessions.toArray(new ServerSession[serverSessions.size()]);
  }

  @Hidden
  public SessionAdminMBean getSessionAdminMBean() {
    return this.sessionAdminMBean;
  }

  public MBean getSessionAdminMXBean()
      throws StatementException {
    // Looks the admin MBean up by full name in the system MBean server.
    return this.getSystemMBeanServer().getMBean(this.getSessionAdminMBean().getFullMBeanName());
  }
}
