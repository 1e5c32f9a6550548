/*
 * Base for connectors that talk to the server through the ClientBridgeConnection singleton. Each
 * outgoing message is stamped with this connector's id and client name, plus the user group id
 * when it answers a server request. It is then wrapped in a RequestJob, put on the singleton's
 * request queue and waited on. Posts take that path on one background thread and return null at
 * once, while requests block the caller until a response or error arrives. getResponseOnClient
 * runs incoming server requests, and posts that fail there are reported back as a
 * ReportExceptionPost.
 */
package com.talbetor.bridge;

import com.google.common.base.Strings;
import com.talbetor.bridge.msgs.common.HasClientId;
import com.talbetor.bridge.msgs.common.RequestFromConnector;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.bridge.msgs.common.ResponseFromClient;
import com.talbetor.bridge.msgs.commonconnector.CloseConnectorPost;
import com.talbetor.bridge.msgs.commonconnector.ReportExceptionPost;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.msgs.GenericResponse;
import com.melrotia.util.LogLevel;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class GenericConnector
    implements HasClientId {

  protected static final Log localLogger = LogFactory.getLog(GenericConnector.class);

  /**
   * Shared by all connectors in the JVM; incrementAndGet gives the first connector id 1, the next
   * 2, and so on.
   */
  private static final    AtomicLong counter          = new AtomicLong(0);
  /**
   * Anonymous listener that overrides nothing; it stays in place until a subclass calls
   * setListener.
   */
  private static final ClientBridgeConnectionListener DEFAULT_LISTENER = new ClientBridgeConnectionListener() {
  };

  /**
   * A single thread keeps posts in submission order and off the caller's thread. The thread ends
   * when idle and is started again for the next post.
   */
  private final ExecutorService             postSubmitExecutor = newIdleEndingSingleThreadExecutor();
  /**
   * Field initializers run before the constructor body, so this logger already exists when the
   * constructor copies it into remoteLogger; its constructor only stores the connector reference.
   */
  private final ConnectorLogger             connectorLogger = new ConnectorLogger(this);
  private final MessageScoreBoard           messageScoreBoard      = new MessageScoreBoard();
  private final long                        startTime              = System.currentTimeMillis();
  private final long                        clientSideClientId;
  private final String                      groupName;
  private final String                      clientName;
  private final String                      authToken;
  private final boolean                     dynamicConnector;
  private final NotificationContextManager  notificationContextManager;
  /**
   * Assigned from getConnectorLogger(), so it is the same object as connectorLogger.
   */
  private final ConnectorLogger remoteLogger;

  private       ClientBridgeConnectionListener   listener               = DEFAULT_LISTENER;
  private       String                      serverSideClientName;

  protected GenericConnector(final String groupName,
                             final String clientName,
                             final String authToken,
                             final boolean dyanmicConnector) {
    this.groupName = groupName;
    this.clientName = clientName;
    this.authToken = authToken;
    this.clientSideClientId = counter.incrementAndGet();
    // Stays null until the server assigns a name. Until then internalSubmit takes the client name
    // from the server request being answered, if any.
    this.serverSideClientName = null;
    this.dynamicConnector = dyanmicConnector;

    this.remoteLogger = getConnectorLogger();
    // Keyed to the client-side name, because the server-assigned name is still null at this point.
    this.notificationContextManager = new NotificationContextManager(getClientName());
    getNotificationContextManager().setRemoteLogger(getConnectorLogger());
  }

  /**
   * One thread, which ends after a minute idle and is started again for the next task.
   */
  static ExecutorService newIdleEndingSingleThreadExecutor() {
    // The unbounded LinkedBlockingQueue means queuing a post never blocks or is refused for
    // capacity; allowCoreThreadTimeOut is needed because a core thread would otherwise never time
    // out.
    final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                                                               new LinkedBlockingQueue<Runnable>());
    executor.allowCoreThreadTimeOut(true);
    return executor;
  }

  public abstract void shutdown()
      throws IOException;

  protected void setListener(final ClientBridgeConnectionListener listener) {
    this.listener = listener;
  }

  public ClientBridgeConnectionListener getConnectorListener() {
    return this.listener;
  }

  public boolean isReadyForReconnect() {
    return true;
  }

  public abstract String getConnectionDesc();

  public ConnectorLogger getRemoteLogger() {
    return this.remoteLogger;
  }

  public ConnectorLogger getConnectorLogger() {
    return this.connectorLogger;
  }

  public long getClientSideClientId() {
    return this.clientSideClientId;
  }

  public boolean isDynamicConnector() {
    return this.dynamicConnector;
  }

  public String getGroupName() {
    return this.groupName;
  }

  public String getClientName() {
    return this.clientName;
  }

  public void setServerSideClientName(final String serverSideClientName) {
    this.serverSideClientName = serverSideClientName;
  }

  public String getServerSideClientName() {
    return this.serverSideClientName;
  }

  public String getAuthToken() {
    return this.authToken;
  }

  public long getStartTime() {
    return this.startTime;
  }

  public MessageScoreBoard getMessageScoreBoard() {
    return this.messageScoreBoard;
  }

  public NotificationContextManager getNotificationContextManager() {
    return this.notificationContextManager;
  }

  public String getBridgeVersion() {
    return "1.0";
  }

  public void closeConnector()
      throws ObjectBridgeException {
    final CloseConnectorPost post = new CloseConnectorPost();
    submit(post);
  }

  private ClientBridgeConnection getClientConnector() {
    return ClientBridgeConnection.getSingleton();
  }

  public URI getServerUrl() {
    return getClientConnector().getServerUrl();
  }

  protected JmxConnectionContext getJmxConnectionContext() {
    // Not every connector uses this
    return null;
  }

  public ResponseFromClient getResponseOnClient(final ClientBridgeConnection clientConnection,
                                                final RequestFromServer request) {
    // Posts are run only for their effect and return null, so no reply goes back. Any failure,
    // Throwable included, is logged locally and sent to the server as a ReportExceptionPost tied
    // to this request.
    if (request.isAPost()) {
      try {
        request.executePostOnClient(clientConnection, this, getJmxConnectionContext());
      }
      catch (Throwable t) {
        localLogger.error(t);
        reportException(request, LogLevel.Error, t);
      }
      return null;
    }
    else {
      // Non-post requests build their reply on the client; exceptions from this call reach the
      // caller.
      return request.getResponseOnClient(clientConnection, this, getJmxConnectionContext());
    }
  }

  public void reportException(final RequestFromServer request, final LogLevel logLevel, final Throwable exception) {
    final ReportExceptionPost post = new ReportExceptionPost(logLevel, exception);
    // Goes through submitNoException, so a failure to report an error is only logged and never
    // thrown from the error path.
    submitNoException(request, post);
  }

  public void submitNoException(final RequestFromServer context, final RequestFromConnector request) {
    try {
      this.submit(context, request);
    }
    catch (ObjectBridgeException e) {
      localLogger.error(e);
    }
  }

  public GenericResponse submit(final RequestFromConnector request)
      throws ObjectBridgeException {
    return submit(null, request);
  }

  public GenericResponse submit(final RequestFromServer context, final RequestFromConnector request)
      throws ObjectBridgeException {

    // Posts are queued for the post thread and return null at once; delivery errors are logged
    // there with the request context and the server-side name.
    if (request.isAPost()) {
      this.postSubmitExecutor.submit(new Runnable() {
          @Override
          public void run() {
            try {
              internalSubmit(context, request);
            }
            catch (ObjectBridgeException e) {
              localLogger.error(String.format("Unable to deliver [%s] to server [%s]",
                                              context, getServerSideClientName()), e);
            }
          }
        });
      return null;
    }
    else {
      // Requests run on the caller's thread and block in internalSubmit until the job completes.
      return internalSubmit(context, request);
    }
  }

  private GenericResponse internalSubmit(final RequestFromServer context, final RequestFromConnector request)
      throws ObjectBridgeException {

    request.setClientSideClientId(getClientSideClientId());

    // Example: with server-side name "clientA" set, the request gets "clientA"; with it unset
    // while answering a request from "clientB", it gets "clientB"; with neither, the request's
    // client name is left untouched.
    if (!Strings.isNullOrEmpty(getServerSideClientName())) {
      request.setClientName(getServerSideClientName());
    }
    // A server request can arrive before this connector's authentication response; it names us too
    else if (context != null) {
      request.setClientName(context.getClientName());
    }

    if (context != null) {
      // The user group id is copied only when this message answers a server request.
      request.setUserGroupId(context.getUserGroupId());
    }

    final RequestJob job = new RequestJob(this, request);
    try {
      // After awaitForResponse returns, an exception stored in the job is thrown in preference to
      // returning its response.
      getClientConnector().getRequestQueue().put(job);
      job.awaitForResponse();

      if (job.getObjectBridgexception() != null) {
        throw job.getObjectBridgexception();
      }
      else {
        return job.getResponse();
      }
    }
    catch (InterruptedException e) {
      // An interrupt while queuing or waiting becomes an ObjectBridgeException that names the
      // request.
      throw new ObjectBridgeException("Interrupted waiting for response to " + job.getRequest());
    }
  }
}
