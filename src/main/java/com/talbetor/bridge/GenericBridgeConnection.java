/*
 * Base for a bridge connection endpoint that runs as a Guava execution-thread service and holds
 * the state shared by one side of a connection: a fixed thread pool, a listener list typed by the
 * subclass, a message scoreboard, the platform MBean server and a start time. Subclasses supply
 * the ABOB endpoint. writeRequest sends through that endpoint and stamps timing values on the
 * request and on its response.
 */
package com.talbetor.bridge;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.talbetor.mbeans.statistics.MessageStatistics;
import com.melrotia.abob.common.ABOBEndPoint;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.abob.msgs.GenericResponse;
import com.melrotia.dsji.shellobjects.GenericSystem;

import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.Channel;

public abstract class GenericBridgeConnection<T>
  extends AbstractExecutionThreadService
    implements MessageStatistics.ScoreBoardSource {

  private static final Log logger = LogFactory.getLog(GenericBridgeConnection.class);

  private final GenericSystem               genericSystem    = new GenericSystem();
  private final MBeanServer                 platformMBeanServer = ManagementFactory.getPlatformMBeanServer();
  /**
   * Plain list: add accepts duplicates, and remove drops only the first equal entry.
   */
  private final List<T> listeners        = Lists.newArrayList();
  private final Date                        startTime           = new Date(System.currentTimeMillis());
  private final MessageScoreBoard           messageScoreBoard   = new MessageScoreBoard();
  private final ExecutorService             threadPool;

  protected GenericBridgeConnection(final int threadPoolSize) {
    // threadPoolSize must be positive, since newFixedThreadPool rejects zero or negative sizes
    // with IllegalArgumentException.
    this.threadPool = Executors.newFixedThreadPool(threadPoolSize);
  }

  public abstract ABOBEndPoint getABOBEndPoint();

  public Date getStartTime() {
    return this.startTime;
  }

  public GenericSystem getGenericSystem() {
    return this.genericSystem;
  }

  protected ExecutorService getThreadPool() {
    return this.threadPool;
  }

  protected List<T> getListeners() {
    return this.listeners;
  }

  public MBeanServer getPlatformMBeanServer() {
    return this.platformMBeanServer;
  }

  @Override
  public MessageScoreBoard getMessageScoreBoard() {
    return this.messageScoreBoard;
  }

  public boolean addListener(final T listener) {
    return getListeners().add(listener);
  }

  public boolean removeListener(final T listener) {
    return getListeners().remove(listener);
  }

  public GenericResponse writeRequest(final Channel channel, final GenericRequest request)
      throws ObjectBridgeException {

    // Mark the time of the send
    request.getRequestTimingValues().markRequestWriteTime();

    final GenericResponse response = getABOBEndPoint().writeRequest(channel, request);

    // The read time is stamped only when a response object came back; a null response is returned
    // to the caller unchanged.
    if (response != null) {
      response.getTimingValues().markResponseReadTime();
    }

    return response;
  }
}
