/*
 * Decides whether a JMX notification reaches a script listener by running the listener's filter
 * lambda, if it has one. A missing lambda lets every notification through; a lambda returning null
 * or a non-Boolean blocks it and logs the problem, also writing to the listener's output when one
 * exists.
 */
package com.talbetor.jmx;

import com.talbetor.shellobjects.NotifListener;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.shellobjects.LambdaOutput;

import javax.management.Notification;
import javax.management.NotificationFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LambdaNotificationFilter
    implements NotificationFilter {
  /**
   * NotificationFilter extends Serializable, hence the version id.
   */
  private static final long serialVersionUID = 377423690192815577L;
  private static final Log logger = LogFactory.getLog(LambdaNotificationFilter.class);

  private final NotifListener notifListener;

  public LambdaNotificationFilter(final NotifListener notifListener) {
    this.notifListener = notifListener;
  }

  private NotifListener getNotifListener() {
    return this.notifListener;
  }

  @SuppressWarnings("all")
  public boolean isNotificationEnabled(final Notification notification) {
    // The filter lambda is fetched for every notification, so a change to the listener's filter
    // takes effect on the next one.
    final LambdaExpr filterAction = getNotifListener().getFilterAction();
    if (filterAction == null)
      return true;
    else {
      final LambdaOutput lambdaOutput = getNotifListener().getOutput();
      // The lambda receives the output sink, the notification and the notification's user data, in
      // that order, and is evaluated again for each notification.
      final Object retval = filterAction.evaluateLambda(lambdaOutput, notification, notification.getUserData());
      if (retval == null) {
        logger.error("Filter action has a null return value.");
        if (lambdaOutput != null)
          lambdaOutput.add("Filter action has a null return value.");
        return false;
      } else if (!(retval instanceof Boolean)) {
        logger.error(String.format("Filter action has a non-boolean return value %s.", retval.getClass().getSimpleName()));
        if (lambdaOutput != null)
          lambdaOutput.add(String.format("Filter action has a non-boolean return value %s.",
                                         retval.getClass().getSimpleName()));
        return false;
      } else {
        return (Boolean) retval;
      }
    }
  }
}
