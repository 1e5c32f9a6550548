/*
 * Persists a link between a notification listener and one MBean as a row in mbeanlisteners, and
 * manages the live JMX registration behind it. Every constructor installs the same lifecycle
 * listener: when a constructor-complete event fires it inserts the row (only for a fresh
 * construction), attaches this object to its NotifListener and its MBean's server, and adds it to
 * the admin's object id map; on delete it undoes these in reverse and removes the row. The full
 * constructor records the references and then calls init, which fires that event. addMBeanListener
 * registers the JMX notification, removeMBeanListener unregisters it and fires the delete event,
 * and clearMBeanListener unregisters it while swallowing any error.
 */
package com.talbetor.shellobjects;

import com.talbetor.bridge.NotificationContext;
import com.talbetor.dbms.TalbeTorDbmsUtils;
import com.talbetor.jmx.JmxConnection;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;

import java.io.IOException;

import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "mbeanlisteners")
public class MBeanListener extends GroupShellObject<MBeanListener> {

  private static final long serialVersionUID = 7941196278028446346L;

  /**
   * Runtime links that are neither persisted nor serialized; the constructors or init rebuild
   * them.
   */
  private transient NotifListener    notifListener        = null;
  private transient MBean            mbean                = null;
  private transient NotificationContext notificationContext = null;
  private transient NotificationListener notificationListener = null;
  private transient ObjectName       objectName           = null;

  /**
   * Stays -1 until the sequence assigns an id when the row is inserted.
   */
  @Id
  @SequenceGenerator(name = "mbeanlisteners_seq", sequenceName = "mbeanlisteners_mbeanlistener_id_seq")
  @GeneratedValue(generator = "mbeanlisteners_seq", strategy = GenerationType.SEQUENCE)
  private long                       mbeanlistener_id     = -1;

  /**
   * The canonical name is stored as text because the ObjectName field itself is transient.
   */
  @Column(name = "objectname")
  private String                     objectNameStr        = null;
  /**
   * Object ids of the owning NotifListener and of the MBean's server; both stay -1 unless the full
   * constructor sets them.
   */
  private long                       listener_ref         = -1;
  private long                       server_ref           = -1;

  /**
   * No-argument form with no session context and no links; the lifecycle listener reads
   * getNotifListener and getMBean, so init must supply them before constructor-complete fires.
   */
  public MBeanListener() {
    super(null);
    this.addListener(new ShellObjectListener<MBeanListener>() {
      public void onConstructorComplete(final boolean constructorCall,
                                        final DsjiSessionContext sessionContext,
                                        final MBeanListener type) throws StatementException {
        // Insertion depends on constructorCall, so init(..., false) attaches an already stored row
        // without inserting it again.
        if (constructorCall)
          TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, type);
        type.getNotifListener().addChild(type);
        type.getMBean().getMBeanServer().addChild(type);
        type.getAdmin().addToObjectIdMap(type);
      }

      // Detaches from both parents and the id map first, then deletes the row.
      public void onDelete(final DsjiSessionContext sessionContext,
                           final MBeanListener type) throws StatementException {
        type.getNotifListener().removeChild(type);
        type.getMBean().getMBeanServer().removeChild(type);
        type.getAdmin().removeFromObjectIdMap(type);
        TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, type);
      }
    });
  }

  /**
   * Takes its user session context from the owning NotifListener.
   */
  public MBeanListener(final NotifListener notifListener, final MBean mbean) throws StatementException {
    super(notifListener.getUserSessionContext());
    this.addListener(new ShellObjectListener<MBeanListener>() {
      public void onConstructorComplete(final boolean constructorCall,
                                        final DsjiSessionContext sessionContext,
                                        final MBeanListener type) throws StatementException {
        if (constructorCall)
          TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, type);
        type.getNotifListener().addChild(type);
        type.getMBean().getMBeanServer().addChild(type);
        type.getAdmin().addToObjectIdMap(type);
      }

      public void onDelete(final DsjiSessionContext sessionContext,
                           final MBeanListener type) throws StatementException {
        type.getNotifListener().removeChild(type);
        type.getMBean().getMBeanServer().removeChild(type);
        type.getAdmin().removeFromObjectIdMap(type);
        TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, type);
      }
    });

    // These persisted fields are set before init so the insert fired from init stores them.
    objectNameStr = mbean.getObjectName().getCanonicalName();
    listener_ref = notifListener.getObjectId();
    server_ref = mbean.getMBeanServer().getObjectId();
    init(notifListener, mbean, true);
  }

  /**
   * Sets the group context and links, derives objectName from the MBean, and fires
   * constructor-complete last, because the listener dereferences notifListener and mbean.
   */
  protected void init(final NotifListener notifListener,
                      final MBean mbean,
                      final boolean constructorCall) throws StatementException {
    this.setGroupSessionContext(notifListener.getGroupSessionContext());
    this.notifListener = notifListener;
    this.mbean = mbean;

    objectName = this.getMBean().getObjectName();

    this.fireConstructorCompleteEvent(constructorCall);
  }

  /**
   * Sets only objectName, its canonical string and notifListener; mbean stays null, both refs stay
   * -1, and no constructor-complete event is fired here.
   */
  public MBeanListener(final NotifListener notifListener,
                       final ObjectName objectName,
                       final Object userData) {
    super(null);
    this.addListener(new ShellObjectListener<MBeanListener>() {
      public void onConstructorComplete(final boolean constructorCall,
                                        final DsjiSessionContext sessionContext,
                                        final MBeanListener type) throws StatementException {
        if (constructorCall)
          TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, type);
        type.getNotifListener().addChild(type);
        type.getMBean().getMBeanServer().addChild(type);
        type.getAdmin().addToObjectIdMap(type);
      }

      public void onDelete(final DsjiSessionContext sessionContext,
                           final MBeanListener type) throws StatementException {
        type.getNotifListener().removeChild(type);
        type.getMBean().getMBeanServer().removeChild(type);
        type.getAdmin().removeFromObjectIdMap(type);
        TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, type);
      }
    });

    this.objectName = objectName;
    this.objectNameStr = objectName.getCanonicalName();
    this.notifListener = notifListener;
  }

  @Override
  public String getName() {
    // For example, a stored name "dom:type=Foo" with server ref 12 yields "dom:type=Foo|12"; when
    // server_ref was never set the result ends in "|-1".
    return String.format("%s|%d", getObjectNameStr(), getServerRef());
  }

  public long getObjectId() {
    return mbeanlistener_id;
  }

  public long getListenerRef() {
    return listener_ref;
  }

  public long getServerRef() {
    return server_ref;
  }

  public ObjectName getObjectName() {
    return objectName;
  }

  public String getObjectNameStr() {
    return objectNameStr;
  }

  public NotifListener getNotifListener() {
    return notifListener;
  }

  public MBean getMBean() {
    return mbean;
  }

  public void setNotificationContext(final NotificationContext context) {
    notificationContext = context;
  }

  public NotificationListener getNotificationListener() {
    return notificationListener;
  }

  public NotificationContext getNotificationContext() {
    return notificationContext;
  }

  /**
   * Delegates to getNotificationAdmin; the lifecycle listeners use the result to maintain the
   * object id map.
   */
  @Hidden
  public NotifListenerAdmin getAdmin() {
    return getNotificationAdmin();
  }

  /**
   * Registers callback for the MBean's notifications through the MBean's JMX connection, passing
   * this object along with the MBean.
   */
  public void addMBeanListener(final NotifListener callback) throws StatementException {

    final MBean mbean = getMBean();
    final ObjectName objectName = mbean.getObjectName();
    final JmxConnection conn = mbean.getJmxConnection();
    try {
      // The returned listener is kept so getNotificationListener can expose it.
      notificationListener = conn.addMBeanNotification(objectName, callback, this, mbean);
    }
    catch (InstanceNotFoundException e) {
      // A missing MBean becomes a StatementException naming the ObjectName; an IOException is
      // wrapped instead.
      throw new StatementException("MBean " + objectName + " not found.");
    }
    catch (IOException e) {
      throw new StatementException(e);
    }
  }

  /**
   * Unregisters through the same connection; each JMX failure becomes a StatementException and
   * skips the delete event.
   */
  public void removeMBeanListener(final NotifListener callback) throws StatementException {

    final MBean mbean = getMBean();
    final ObjectName objectName = mbean.getObjectName();
    final JmxConnection conn = mbean.getJmxConnection();

    try {
      conn.removeMBeanListener(objectName, callback, this, mbean);
    }
    catch (InstanceNotFoundException e) {
      throw new StatementException("MBean " + objectName + " not found.");
    }
    catch (ListenerNotFoundException e) {
      throw new StatementException("Listener for MBean " + objectName + " not found.");
    }
    catch (IOException e) {
      throw new StatementException(e);
    }
    // Reached only after removal succeeded, so the row and parent links are dropped only for a
    // listener that was actually unregistered.
    fireDeleteEvent();
  }

  /**
   * Attempts the same unregistration but swallows every Throwable and fires no delete event, so
   * the row, parent links and id map entry all remain.
   */
  public void clearMBeanListener(final NotifListener callback) throws StatementException {
    final MBean mbean = getMBean();
    final ObjectName objectName = mbean.getObjectName();
    final JmxConnection conn = mbean.getJmxConnection();

    try {
      conn.removeMBeanListener(objectName, callback, this, mbean);
    }
    catch (Throwable e) {
      // ignore **************
    }
  }

  /**
   * Reports the ObjectName, the MBean class name, and the server's name with its URL in brackets.
   */
  public String toString() {
    return String.format("%s %s %s [%s]",
                         getObjectName().toString(), getMBean().getClassName(),
                         getMBean().getMBeanServer().getName(),
                         getMBean().getMBeanServer().getUrl());
  }
}
