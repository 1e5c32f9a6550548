/*
 * Holds the JMX state for one connection: the non-bridged connection it wraps, a new client
 * session context, and the notification listeners registered through it, keyed by each listener's
 * object id.
 */
package com.talbetor.bridge;

import com.google.common.collect.Maps;
import com.talbetor.jmx.ClientDsjiSessionContext;
import com.talbetor.jmx.NonBridgedConnection;
import com.talbetor.shellobjects.NotifListener;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Map;

public class JmxConnectionContext {

  private final Map<Long, NotifListener> notifListenerMap = Maps.newConcurrentMap();
  private final NonBridgedConnection nonBridgedConnection;
  private final DsjiSessionContext   sessionContext;

  public JmxConnectionContext(final NonBridgedConnection nonBridgedConnection)
      throws StatementException {
    this.nonBridgedConnection = nonBridgedConnection;
    // A new session context is created for each connection; its constructor is the only call here
    // that can raise the StatementException this constructor declares.
    this.sessionContext = new ClientDsjiSessionContext();
  }

  public NonBridgedConnection getNonBridgedConnection() {
    return this.nonBridgedConnection;
  }

  public DsjiSessionContext getSessionContext() {
    return this.sessionContext;
  }

  private Map<Long, NotifListener> getNotifListenerMap() {
    return this.notifListenerMap;
  }

  public NotifListener getNotifListener(final long notifListenerId) {
    return getNotifListenerMap().get(notifListenerId);
  }

  public void addToNotifListenerMap(final NotifListener notifListener)
      throws ObjectBridgeException {
    // The lock makes the contains check and the put one step relative to other add and remove
    // calls; if a listener's id is already present, the new listener is ignored and the first one
    // kept.
    synchronized (getNotifListenerMap()) {
      if (!containsNotifListenerId(notifListener.getObjectId())) {
        getNotifListenerMap().put(notifListener.getObjectId(), notifListener);
      }
    }
  }

  public void removeFromListenerMap(final long notifListenerId)
      throws ObjectBridgeException {
    synchronized (getNotifListenerMap()) {
      // Unlike add, removing an id that is not present is an error.
      if (!containsNotifListenerId(notifListenerId)) {
        throw new ObjectBridgeException("NotificationListener not present: " + notifListenerId);
      }
      getNotifListenerMap().remove(notifListenerId);
    }
  }

  public boolean containsNotifListenerId(final long listenerId) {
    // Lookups skip the lock and rely on the concurrent map for consistent single reads.
    return getNotifListenerMap().containsKey(listenerId);
  }

  public String toString() {
    return String.format("JmxConnectionContext %s", getNonBridgedConnection());
  }
}
