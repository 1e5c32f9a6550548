/*
 * Stores, as a database entity, a shell object that runs a lambda action for JMX notifications
 * from the MBeans it watches. An optional filter lambda is kept as text in the
 * notificationlisteners table. Each constructor attaches a ShellObjectListener. When construction
 * completes, it inserts the row (only for a constructor call), adds the object to its user group
 * and to the admin's name and id maps, and registers MBeans. On delete it detaches the watched
 * MBeans, undoes those registrations and deletes the row. init binds the group session context,
 * rebuilds both lambdas from stored text when loading, adds the listener's own MBean and then
 * fires the construction-complete event.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.talbetor.dbms.HasNameForGroup;
import com.talbetor.dbms.TalbeTorDbmsUtils;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.LambdaNotificationFilter;
import com.talbetor.mbeans.mbeans.notifications.NotifListenerMBean;
import com.talbetor.util.UpdateAction;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.UpdateListener;
import com.melrotia.util.Utils;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "notificationlisteners")
public class NotifListener
    extends LambdaAction<NotifListener>
    implements HasNameForGroup, ReportOutput {

  private static final long serialVersionUID = -7096572696056538691L;
  /**
   * Shared by all instances so that each proxy listener built by the third constructor gets a
   * distinct object id from the same counter.
   */
  private static final AtomicLong proxyCounter = new AtomicLong(0);

  /**
   * Holds at most one listener that fireNotificationUpdate notifies; transient, so it is neither
   * serialized nor stored.
   */
  private final transient AtomicReference<UpdateListener<NotifListener>>
                                                          updateListener =
      new AtomicReference<UpdateListener<NotifListener>>();

  /**
   * Each listener owns one MBean describing itself; it is created with the object and added to the
   * JMX system server in init.
   */
  private transient final NotifListenerMBean notifListenerMBean =
      new NotifListenerMBean(this);

  /**
   * Set by the proxy constructor or by setNotificationListener; the other constructors leave it
   * null.
   */
  private transient NotificationListener notificationListener = null;
  /**
   * Compiled filter; only filterLambdaText is persisted, so after loading this is rebuilt by init
   * or parseFilterLambda.
   */
  private transient LambdaExpr filterLambdaExpr = null;
  /**
   * The lambda-backed constructors set lambdaFilter and null proxyFilter; the proxy constructor
   * does the opposite, so one of the two is always null.
   */
  @Transient
  private final NotificationFilter lambdaFilter;
  @Transient
  private final NotificationFilter proxyFilter;
  /**
   * Stays -1 until the database sequence assigns a value on insert; proxy listeners take theirs
   * from proxyCounter instead.
   */
  @Id
  @SequenceGenerator(name = "notificationlisteners_seq",
                     sequenceName = "notificationlisteners_listener_id_seq")
  @GeneratedValue(generator = "notificationlisteners_seq",
                  strategy = GenerationType.SEQUENCE)
  private long listener_id = -1;

  /**
   * Owning group's id, copied in the full constructor and returned by getUserGroupId, which the
   * admin's load query uses.
   */
  private long usergroup_ref = -1;

  @Column(name = "filterlambdatext")
  private String filterLambdaText = null;

  /**
   * No-argument constructor, as entity loading such as the admin's query needs; context and
   * lambdas are restored later by init(userGroup, false).
   */
  @Hidden
  public NotifListener() {
    super(null);

    addListener(
        new ShellObjectListener<NotifListener>() {
          public void onConstructorComplete(boolean constructorCall,
                                            DsjiSessionContext context,
                                            NotifListener listener)
              throws StatementException {

            // Only an explicit constructor call inserts a row; objects loaded through init(...,
            // false) already have one.
            if (constructorCall) {
              TalbeTorDbmsUtils.insert(
                  SessionPoolProvider.getDefault(), context, listener);
            }
            listener.getUserGroup().addChild(listener);
            listener.getAdmin().addToNameMap(listener);
            listener.getAdmin().addToObjectIdMap(listener);
            listener.registerMBeans();
          }

          public void onDelete(DsjiSessionContext context,
                               NotifListener listener)
              throws StatementException {

            // Watched MBeans are detached while the object is still in its group and maps;
            // unregisterMBeans runs last, after the row is deleted.
            listener.removeAllMBeans();
            listener.getUserGroup().removeChild(listener);
            listener.getAdmin().removeFromNameMap(listener);
            listener.getAdmin().removeFromObjectIdMap(listener);
            TalbeTorDbmsUtils.delete(
                SessionPoolProvider.getDefault(), context, listener);
            listener.unregisterMBeans();
          }
        });

    lambdaFilter = new LambdaNotificationFilter(this);
    proxyFilter = null;
  }

  /**
   * Creates a new listener: the filter is set and the name is checked for uniqueness in the group
   * before init inserts the row through the construction-complete event, and the watched MBeans
   * are attached only after that.
   */
  @Hidden
  public NotifListener(DsjiSessionContext userContext,
                       UserGroup userGroup,
                       String name,
                       LambdaExpr notificationLambda,
                       LambdaExpr filterLambda,
                       MBean... mbeans)
      throws StatementException {
    super(userContext, name, notificationLambda);

    addListener(
        new ShellObjectListener<NotifListener>() {
          @Override
          public void onConstructorComplete(boolean constructorCall,
                                            DsjiSessionContext context,
                                            NotifListener listener)
              throws StatementException {
            if (constructorCall) {
              TalbeTorDbmsUtils.insert(
                  SessionPoolProvider.getDefault(), context, listener);
            }
            listener.getUserGroup().addChild(listener);
            listener.getAdmin().addToNameMap(listener);
            listener.getAdmin().addToObjectIdMap(listener);
            listener.registerMBeans();
          }

          public void onDelete(DsjiSessionContext context,
                               NotifListener listener)
              throws StatementException {
            listener.removeAllMBeans();
            listener.getUserGroup().removeChild(listener);
            listener.getAdmin().removeFromNameMap(listener);
            listener.getAdmin().removeFromObjectIdMap(listener);
            TalbeTorDbmsUtils.delete(
                SessionPoolProvider.getDefault(), context, listener);
            listener.unregisterMBeans();
          }
        });

    lambdaFilter = new LambdaNotificationFilter(this);
    proxyFilter = null;
    // Set before init so that the inserted row carries the owning group id.
    usergroup_ref = userGroup.getUserGroupId();
    setFilterAction(filterLambda);
    TalbeTorDbmsUtils.checkForUniqueNameForGroup(
        SessionPoolProvider.getDefault(), this);
    init(userGroup, true);
    // An explicitly passed null array skips attaching; an empty array attaches nothing as well.
    if (mbeans != null) {
      addMBeans(mbeans);
    }
  }

  /**
   * Wraps an existing JMX listener and filter instead of lambdas; the object is marked not
   * persisted, and no group id or session context is set here.
   */
  @Hidden
  public NotifListener(NotificationListener notificationListener,
                       NotificationFilter filter) {
    super(null);
    addListener(
        new ShellObjectListener<NotifListener>() {
          public void onConstructorComplete(boolean constructorCall,
                                            DsjiSessionContext context,
                                            NotifListener listener)
              throws StatementException {
            if (constructorCall) {
              TalbeTorDbmsUtils.insert(
                  SessionPoolProvider.getDefault(), context, listener);
            }
            listener.getUserGroup().addChild(listener);
            listener.getAdmin().addToNameMap(listener);
            listener.getAdmin().addToObjectIdMap(listener);
            listener.registerMBeans();
          }

          public void onDelete(DsjiSessionContext context,
                               NotifListener listener)
              throws StatementException {
            listener.removeAllMBeans();
            listener.getUserGroup().removeChild(listener);
            listener.getAdmin().removeFromNameMap(listener);
            listener.getAdmin().removeFromObjectIdMap(listener);
            TalbeTorDbmsUtils.delete(
                SessionPoolProvider.getDefault(), context, listener);
            listener.unregisterMBeans();
          }
        });
    // Example: the first proxy created in the process gets id 1, the next one 2.
    listener_id = proxyCounter.incrementAndGet();
    lambdaFilter = null;
    proxyFilter = filter;
    setPersisted(false);
    setNotificationListener(notificationListener);
  }

  /**
   * For loaded objects (constructorCall false), compiles the stored action and filter text in the
   * group context, because only text is persisted. The own MBean is added before the
   * construction-complete event fires, so that event's insert and registration steps run last.
   */
  @Hidden
  public void init(final UserGroup userGroup, final boolean constructorCall)
      throws StatementException {

    setGroupSessionContext(userGroup.getGroupSessionContext());

    if (!constructorCall) {
      final GroupSessionContext context = getGroupSessionContext();
      setAction(context.getGrammar().evalLambda(context, getLambdaText()));
      setFilterAction(
          context.getGrammar().evalLambda(context, getFilterLambdaText()));
      initLambdaAction();
    }

    addMBean(getJmxSystemMBeanServer(), getNotifListenerMBean());
    fireConstructorCompleteEvent(constructorCall);
  }

  @Hidden
  @Override
  public long getUserGroupId() {
    return usergroup_ref;
  }

  @Hidden
  @Override
  public NotifListenerAdmin getAdmin() { return getNotificationAdmin(); }

  /**
   * Copies the filter text first, then the shared lambda values, and then recompiles the filter
   * from the new text; if the group context is null, the old compiled filter remains.
   */
  @Hidden
  public void updateNotificationValues(final NotifListener newVals)
      throws StatementException {
    filterLambdaText = newVals.getFilterLambdaText();
    updateLambdaValues(newVals);
    parseFilterLambda(getGroupSessionContext());
  }

  private NotifListenerMBean getNotifListenerMBean() {
    return notifListenerMBean;
  }

  /**
   * Looks up this listener's own MBean on the system MBean server by its full name.
   */
  public MBean getNotifListenerMXBean() throws StatementException {
    return getSystemMBeanServer()
        .getMBean(getNotifListenerMBean().getFullMBeanName());
  }

  @Hidden
  @Override
  public long getObjectId() { return listener_id; }

  @Hidden
  public void setNotificationListener(final NotificationListener notificationListener) {
    this.notificationListener = notificationListener;
  }

  @Hidden
  public NotificationListener getNotificationListener() {
    return notificationListener;
  }

  private String getFilterLambdaText() { return filterLambdaText; }

  public LambdaExpr getFilterAction() { return filterLambdaExpr; }

  @Hidden
  public NotificationFilter getLambdaFilter() { return lambdaFilter; }

  @Hidden
  public NotificationFilter getProxyFilter() { return proxyFilter; }

  /**
   * Linear search over the MBeanListener children that matches on both object name and server id,
   * so the same object name on two servers counts as two MBeans; returns null when none matches.
   */
  private MBeanListener getMBeanListener(final MBean mbean) {
    final Collection<MBeanListener> mbeanListeners = getChildren(MBeanListener.class);
    for (final MBeanListener mbeanListener : mbeanListeners) {
      if (mbeanListener.getMBean().getObjectName().equals(mbean.getObjectName()) &&
          mbeanListener.getServerRef() == mbean.getServerId()) {
        return mbeanListener;
      }
    }
    return null;
  }

  /**
   * Adds the MBeans in order; a duplicate throws and stops the loop, and the MBeans before it stay
   * attached.
   */
  public void addMBeans(final MBean... mbeans) throws StatementException {
    Utils.checkNotNull(mbeans, "MBeans");
    for (final MBean mbean : mbeans) {
      addMBean(mbean);
    }
  }

  /**
   * Rejects an MBean that is already watched; otherwise creates an MBeanListener for this listener
   * and subscribes it.
   */
  public void addMBean(final MBean mbean) throws StatementException {
    Utils.checkNotNull(mbean, "MBean");
    if (getMBeanListener(mbean) != null) {
      throw new StatementException(
          String.format("Listener for MBean %s already present.",
                        Utils.quote(mbean.getCanonicalName())));
    }
    final MBeanListener mbeanListener = new MBeanListener(this, mbean);
    mbeanListener.addMBeanListener(this);
  }

  /**
   * Detaches every MBeanListener child; onDelete calls this first.
   */
  public void removeAllMBeans() throws StatementException {
    final Collection<MBeanListener> mbeanListeners = getChildren(MBeanListener.class);
    for (final MBeanListener mbeanListener : mbeanListeners) {
      mbeanListener.removeMBeanListener(this);
    }
  }

  /**
   * Throws when this MBean on this server is not watched.
   */
  public void removeMBean(final MBean mbean) throws StatementException {
    Utils.checkNotNull(mbean, "MBean");
    final MBeanListener mbeanListener = getMBeanListener(mbean);
    if (mbeanListener == null) {
      throw new StatementException(
          "Listener for MBean " + Utils.quote(mbean.getCanonicalName()) +
          " not found.");
    }
    mbeanListener.removeMBeanListener(this);
  }

  /**
   * Builds an array of the watched MBeans in child order; it is empty when none are attached.
   */
  public MBean[] getMBeans() {
    final List<MBean> mbeanList = Lists.newArrayList();
    final Collection<MBeanListener> mbeanListeners = getChildren(MBeanListener.class);
    for (final MBeanListener mbeanListener : mbeanListeners) {
      mbeanList.add(mbeanListener.getMBean());
    }
    return mbeanList.toArray(new MBean[mbeanList.size()]);
  }

  public int getMBeanCount() { return getChildren(MBeanListener.class).size(); }

  public void setAction(final LambdaExpr lambda) throws StatementException {
    setLambda(lambda);
  }

  /**
   * Returns the action as text through the lambda's toString.
   */
  public String getAction() {
    return getLambda().toString();
  }

  /**
   * Does nothing when the context is null and leaves the previous compiled filter in place.
   */
  @Hidden
  public void parseFilterLambda(DsjiSessionContext sessionContext) throws StatementException {
    // Eval it
    if (sessionContext != null) {
      filterLambdaExpr =
          sessionContext
              .getGrammar()
              .evalLambda(sessionContext, getFilterLambdaText());
    }
  }

  /**
   * A null lambda stores null text, which toString reports as no filter. The UpdateAction passed
   * to update sets the compiled filter and its text together and then notifies the update
   * listener.
   */
  public void setFilterAction(final LambdaExpr filterLambda) throws StatementException {
    final String text = (filterLambda != null) ? filterLambda.toString() : null;

    update("filterLambdaText",
           text,
           new UpdateAction() {
             public void execute() {
               NotifListener.this.filterLambdaExpr = filterLambda;
               NotifListener.this.filterLambdaText = text;
               NotifListener.this.fireNotificationUpdate("filterLambdaText");
             }
           });
  }

  @Hidden
  public AtomicReference<UpdateListener<NotifListener>> getUpdateListener() {
    return updateListener;
  }

  /**
   * A paused listener rejects every notification. Otherwise a missing lambdaFilter, as on proxy
   * listeners, accepts all, and lambda listeners defer to LambdaNotificationFilter; proxyFilter is
   * not consulted here.
   */
  @Hidden
  public boolean isNotificationActive(final Notification notification) {
    return !isPaused() &&
           (getLambdaFilter() == null || getLambdaFilter().isNotificationEnabled(notification));
  }

  @Hidden
  @Override
  public void fireNotificationUpdate(final String attribName) {

    // Changes to lambdaText and outputSize are not passed on to the update listener; every other
    // attribute name is, and a null name throws NullPointerException.
    if (attribName.equals("lambdaText") || attribName.equals("outputSize")) {
      return;
    }

    if (getUpdateListener().get() != null) {
      getUpdateListener().get().onUpdateEvent(this);
    }
  }

  /**
   * A null value throws NullPointerException.
   */
  @Hidden
  public String getReportOutput(final Object val) {
    return val.toString();
  }


  /**
   * Example: a running listener with no filter text prints as the class name, the quoted name,
   * "with action" and the quoted action text, followed by "with no filter is running".
   */
  @Override
  public String toString() {
    return String.format("%s %s with action %s %s is %s",
                         getClass().getSimpleName(), Utils.quote(getName()), Utils.quote(getLambdaText()),
                         !Strings.isNullOrEmpty(getFilterLambdaText())
                         ? ("with filter " + Utils.quote(getFilterLambdaText()))
                         : "with no filter", isPaused() ? "paused" : "running");
  }
}
