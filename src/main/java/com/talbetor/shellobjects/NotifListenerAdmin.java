/*
 * Manages the notification listeners of one user group. It creates them with the group's session
 * context, finds them in the inherited name map, deletes them by firing each listener's delete
 * event and reloads the group's rows from the database. Listeners add themselves to this admin's
 * maps in their own construction-complete handlers, so neither creating nor loading writes to the
 * maps here.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.mbeans.notifications.NotifListenerAdminMBean;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotifListenerAdmin
    extends GroupShellAdmin<NotifListener> {

  private static final Log logger = LogFactory.getLog(NotifListenerAdmin.class);
  private final NotifListenerAdminMBean notifListenerAdminMBean =
      new NotifListenerAdminMBean(this);

  @Hidden
  public NotifListenerAdmin(final GroupSessionContext groupSessionContext) {
    super(groupSessionContext);
  }

  @Hidden
  public NotifListenerAdminMBean getNotifListenerAdminMBean() {
    return notifListenerAdminMBean;
  }

  public MBean getNotifListenerAdminMXBean() throws StatementException {
    return getSystemMBeanServer().getMBean(getNotifListenerAdminMBean().getFullMBeanName());
  }

  /**
   * Shorthand that passes a null filter lambda, which stores null filter text.
   */
  public NotifListener newListener(final String name,
                                   final LambdaExpr notifLambda,
                                   final MBean... mbeans) throws StatementException {

    return newListener(name, notifLambda, null, mbeans);
  }

  public NotifListener newListener(final String name,
                                   final LambdaExpr notifLambda,
                                   final LambdaExpr filterLambda,
                                   final MBean... mbeans)
      throws StatementException {
    final UserGroup userGroup = getGroupSessionContext().getUserGroup();
    return new NotifListener(getGroupSessionContext(),
                             userGroup,
                             name, notifLambda, filterLambda, mbeans);
  }

  /**
   * Copies the name map values into an array; listeners added later do not appear in it.
   */
  public NotifListener[] getListeners() {
    final Collection<NotifListener> listenerList = getNameMapValues();
    return listenerList.toArray(new NotifListener[listenerList.size()]);
  }

  /**
   * Rejects a null or empty name before the name map lookup.
   */
  public NotifListener getListener(final String name) throws
      StatementException {
    Utils.checkNotNullOrEmpty(name, "Notification Listener name");
    return getFromNameMap(name);
  }

  public boolean hasListener(final String name) throws StatementException {
    Utils.checkNotNullOrEmpty(name, "Notification Listener name");
    return containsName(name);
  }

  /**
   * If the lookup yields null, the overload's null check throws.
   */
  public void deleteListener(final String name) throws StatementException {
    deleteListener(getListener(name));
  }

  /**
   * The delete work runs in the listener's delete event handlers: detaching MBeans, unregistering
   * and deleting the row.
   */
  public void deleteListener(final NotifListener listener) throws StatementException {
    Utils.checkNotNull(listener, "NotificationListener");
    listener.fireDeleteEvent();
  }

  /**
   * Loads each row for this group through a read-only session and calls init with constructorCall
   * false, so each listener rebuilds its lambdas and registers itself without a new insert. A
   * failure on one listener is logged and the others still load; an SQL failure logs only its
   * message and ends the load. The session is closed in finally either way.
   */
  @Hidden
  public void initFromDbms() {
    Session session = null;
    try {
      session = SessionPoolProvider.getDefault().getReadOnlySession();
      final List<NotifListener> listenerList =
          session.newObjectQuery(
              NotifListener.class, true)
              .execute(
                  "select * from notificationlisteners " +
                  "where usergroup_ref = ? ",
                  new WhereArg(getUserGroupId()));

      for (final NotifListener listener : listenerList) {
        try {
          listener.init(getUserGroup(), false);
          logger.info(listener + " retrieved.");
        }
        catch (StatementException e) {
          logger.error(getRetrieveError(listener, e), e);
        }
      }
    }
    catch (SQLException e) {
      logger.error("Error retrieving notification listener - " + e.getMessage());
    }
    finally {
      Session.close(session);
    }
  }

}
