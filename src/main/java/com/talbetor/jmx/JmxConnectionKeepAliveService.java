/*
 * Runs a periodic keep-alive job for each remote connection added, all on one shared scheduler
 * thread. A connected connection is probed with getMBeanCount as a heartbeat; a disconnected one
 * is asked to connect again, and if it is still down afterwards the failure is logged to the
 * remote logger.
 */
package com.talbetor.jmx;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;

public class JmxConnectionKeepAliveService {
  /**
   * A single thread runs every connection's job, so one slow heartbeat or reconnect delays the
   * others.
   */
  private final ScheduledThreadPoolExecutor threadPool = new ScheduledThreadPoolExecutor(1);
  private final Log remoteLogger;

  public JmxConnectionKeepAliveService(final Log remoteLogger) {
    this.remoteLogger = remoteLogger;
  }

  private ScheduledThreadPoolExecutor getThreadPool() {
    return threadPool;
  }

  private Log getRemoteLogger() {
    return this.remoteLogger;
  }

  public ScheduledFuture<?> add(final RemoteConnection jmxConnection) {
    final KeepAliveJob job = new KeepAliveJob(this, jmxConnection);
    // First run is immediate, then every 10 seconds; the returned future is the only handle for
    // cancelling that connection's job.
    return getThreadPool().scheduleAtFixedRate(job, 0, 10, TimeUnit.SECONDS);
  }

  private static class KeepAliveJob
      implements Runnable {
    private final JmxConnectionKeepAliveService keepAliveService;
    private final RemoteConnection remoteConnection;

    private KeepAliveJob(final JmxConnectionKeepAliveService keepAliveService,
                         final RemoteConnection remoteConnection) {
      this.keepAliveService = keepAliveService;
      this.remoteConnection = remoteConnection;
    }

    private JmxConnectionKeepAliveService getKeepAliveService() {
      return this.keepAliveService;
    }

    private RemoteConnection getRemoteConnection() {
      return remoteConnection;
    }

    @SuppressWarnings("EmptyCatchBlock")
    public void run() {
      if (getRemoteConnection().isJmxConnected()) {
        // Perform heartbeat
        try {
          getRemoteConnection().getMBeanCount();
        } catch (Throwable e) {
        }
      } else {
        // Perform reconnect
        try {
          getRemoteConnection().connect();
        } catch (Throwable e) {
        }
        if (!getRemoteConnection().isJmxConnected())
          getKeepAliveService().getRemoteLogger().info("Failed to connect " + getRemoteConnection());
      }

    }
  }
}
