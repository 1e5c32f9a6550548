/*
 * Keeps a client connected to a bridge server, authenticates it, and relays traffic between the
 * server and the registered connectors, each keyed by its client-side id. The run loop connects,
 * waits for the disconnect, then sleeps before trying again. A single writer thread, started in
 * startUp, waits on a latch that opens when a connection opens. It then authenticates with the
 * session and writes the jobs from a one-slot queue on the channel one by one. A disconnect closes
 * the latch again, flags re-authentication and pushes an empty job to wake the writer, while
 * incoming server requests run on a thread pool and responses and auth results are routed by
 * client id to the matching connector's listener.
 */
package com.talbetor.bridge;

import static com.melrotia.util.Utils.quote;
import static java.lang.String.format;

import com.google.common.collect.Maps;
import com.talbetor.bridge.msgs.common.ExceptionFromClient;
import com.talbetor.bridge.msgs.common.ExceptionFromServer;
import com.talbetor.bridge.msgs.common.HasClientId;
import com.talbetor.bridge.msgs.common.RequestFromConnector;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.bridge.msgs.common.ResponseFromClient;
import com.talbetor.bridge.msgs.common.ResponseFromServer;
import com.talbetor.bridge.msgs.commonconnector.AuthenticateRequest;
import com.talbetor.bridge.msgs.commonconnector.AuthenticateResponse;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.util.ArrayBlockingQueues;
import com.melrotia.abob.client.ABOBClient;
import com.melrotia.abob.common.ABOBEndPoint;
import com.melrotia.abob.common.HandlerListener;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.abob.msgs.GenericResponse;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.MessageEvent;

public class ClientBridgeConnection extends GenericBridgeConnection<ClientBridgeConnectionListener> {
    private static final Log logger = LogFactory.getLog(ClientBridgeConnection.class);
    /**
     * Set by every constructor call, so it refers to the most recently constructed instance; null
     * until one is built.
     */
    private static ClientBridgeConnection singleton = null;

    /**
     * Cleared by triggerShutdown and by a rejected authentication, which ends run's reconnect
     * loop; its monitor also guards runLatch.
     */
    private final AtomicBoolean stayConnected = new AtomicBoolean(true);

    /**
     * Connectors keyed by client-side client id; concurrent because the network callbacks iterate
     * it while addConnector and closeConnector may change it.
     */
    private final Map<Long, GenericConnector> connectorMap = Maps.newConcurrentMap();
    /**
     * Runs only the writer task submitted in startUp, so queued requests reach the channel one at
     * a time.
     */
    private final ExecutorService readQueueExecutor = Executors.newSingleThreadExecutor();
    /**
     * Holds at most one pending job; the writer takes them, and a disconnect offers an empty job
     * here to wake it.
     */
    private final BlockingQueue<RequestJob> requestQueue = ArrayBlockingQueues.newArrayBlockingQueue(1);
    /**
     * True while the current connection still needs authenticating; set on each disconnect and
     * cleared by the writer just before it authenticates.
     */
    private final AtomicBoolean needToAuthenticate = new AtomicBoolean(true);
    /**
     * Separate MBean server returned for the service:system url; MBeanServerFactory.newMBeanServer
     * keeps no reference to it.
     */
    private final MBeanServer systemMBeanServer = MBeanServerFactory.newMBeanServer();
    /**
     * Closed (count 1) while disconnected, counted down when a connection opens and swapped for a
     * new one by resetRunLatch; read and swapped only under the stayConnected monitor.
     */
    private CountDownLatch runLatch = new CountDownLatch(1);

    private final Session session;
    private final URI serverUrl;
    private final ABOBClient abobClient;
    /**
     * Set by each successful authentication and stamped on every request written afterwards.
     */
    private String connectionSessionId = null;
    /**
     * Milliseconds of the last successful authentication; -1 until then, which run treats as more
     * than a minute ago.
     */
    private long lastConnectTime = -1;

    /**
     * The session is registered as the first connector, and the endpoint's handler listener is
     * built before setupListeners adds the routing listener.
     */
    public ClientBridgeConnection(final String groupName,
                                  final String configName,
                                  final String authToken,
                                  final URI serverUrl) {
        super(TalbeTorConfig.getClientThreadPoolSize());

        singleton = this;

        this.abobClient = new ABOBClient(serverUrl, getHandlerListener(), TalbeTorConfig.getClientConnectTimeOutMillis());
        this.serverUrl = serverUrl;

        this.session = new Session(groupName, configName, authToken);
        addConnector(this.getSession());

        this.setupListeners();
    }

    public void connect() {
        this.start();
    }

    /**
     * True only when every registered connector reports it is ready to reconnect, and true when
     * there are none; logs and stops at the first that is not ready.
     */
    private boolean conncetorsReadyForConnection() {
        for (GenericConnector connector : getConnectorMap().values()) {
            if (!connector.isReadyForReconnect()) {
                logger.info(format("Waiting for [%s] to shutdown before reconnecting", connector));
                return false;
            }
        }
        return true;
    }

    public void run() {

        // Each pass tries one connection only when all connectors are ready and blocks until it
        // drops; the loop ends once triggerShutdown or a rejected authentication clears
        // stayConnected.
        while (this.getStayConnected().get()) {
            boolean attempted = false;
            if (conncetorsReadyForConnection()) {
                attempted = true;
                try {
                    getABOBEndPoint().connect();
                    getABOBEndPoint().awaitDisconnect();

                } catch (ObjectBridgeException e) {
                    // A failed connect is only logged; the loop sleeps and tries again.
                    logger.info(format("Failed connecting to %s [%s]", getABOBEndPoint().getServerUrl(), e.getMessage()));
                }
            }

            // Configured delay after an attempt whose last successful authentication is at least
            // 60000 ms old (or never happened, as lastConnectTime starts at -1), otherwise 2
            // seconds. Example: authenticated at t=0 and dropped at t=10000 gives a 2 second wait;
            // a failed connect with no authentication in the last minute waits the configured
            // seconds. When connectors were not ready, readiness is rechecked every 2 seconds.
            final int delaySecs = (attempted && (System.currentTimeMillis() - this.getLastConnectTime() >= 60000))
                                  ? TalbeTorConfig.getClientConnectDelaySecs()
                                  : 2;
            Utils.secondsOfSleep(delaySecs);
        }
    }

    @Override
    protected void triggerShutdown() {
        // Clearing the flag first means run will not reconnect once disconnect releases its
        // awaitDisconnect.
        this.getStayConnected().set(false);
        this.getABOBEndPoint().disconnect();
    }

    @Override
    protected void startUp() {

        // The writer: waits for an open connection, authenticates, then writes queued jobs until a
        // disconnect asks for re-authentication. An AuthenticationFailure ends it; other errors,
        // such as a failed authentication write, send it back to the latch, which may still be
        // open.
        getReadQueueExecutor().submit(new Runnable() {

            @Override
            @SuppressWarnings("unchecked")
            public void run() {

                while (true) {
                    try {
                        // Do not allow any writes until connected and authenticated
                        getRunLatch().await();

                        // Cleared before authenticating so a disconnect during authentication is
                        // kept. The inner loop is reached only after authentication succeeds, so
                        // no queued job is written with a stale session id.
                        getNeedToAuthenticate().set(false);
                        // If this throws, the inner loop is skipped and no queued job is written
                        // on this pass.
                        authenticateClient();

                        while (!getNeedToAuthenticate().get()) {
                            try {
                                // Blocks until a producer or the disconnect listener supplies a
                                // job; the outcome is set on the job for whoever submitted it.
                                final RequestJob requestJob = getRequestQueue().take();
                                final RequestFromConnector request = requestJob.getRequest();

                                // Will be null when disconnected
                                if (request != null) {
                                    try {
                                        final GenericConnector connector = requestJob.getConnector();
                                        // An ObjectBridgeException from the write is stored on the
                                        // job instead of ending the writer.
                                        final GenericResponse response = writeRequest(connector, request);
                                        requestJob.setResponse(response);
                                    } catch (ObjectBridgeException e) {
                                        requestJob.setObjectBridgexception(e);
                                    }
                                }
                            } catch (InterruptedException e) {
                                logger.error(e);
                                // Restores the interrupt flag before the writer ends.
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }

                    } catch (AuthenticationFailure e) {
                        logger.error(e);
                        // authenticateClient has already cleared stayConnected, so the writer
                        // stops for good and run stops reconnecting.
                        break;
                    } catch (InterruptedException e) {
                        // shutDown's shutdownNow interrupts the wait on the run latch; the writer ends.
                        logger.error(e);
                        return;
                    } catch (Throwable e) {
                        // Anything else is logged and the outer loop goes back to waiting on the
                        // latch.
                        logger.error(e);
                    }
                }
            }
        });
    }

    @Override
    protected void shutDown() {
        // Interrupts the writer whether it waits on the latch or on the queue, which ends its
        // task.
        this.getReadQueueExecutor().shutdownNow();
    }

    public static ClientBridgeConnection getSingleton() {
        return singleton;
    }

    public URI getServerUrl() {
        return this.serverUrl;
    }

    private Map<Long, GenericConnector> getConnectorMap() {
        return this.connectorMap;
    }

    /**
     * A connector with the same client-side id replaces the earlier entry.
     */
    public void addConnector(final GenericConnector connector) {
        logger.info(format("Added client %s to client connector", quote(connector.getClientName())));
        getConnectorMap().put(connector.getClientSideClientId(), connector);
    }

    /**
     * An IOException from shutdown is only logged; the connector leaves the map before
     * closeConnector, whose ObjectBridgeException reaches the caller.
     */
    public void closeConnector(final GenericConnector connector) throws ObjectBridgeException {
        try {
            logger.info(format("Stopping connector %s", quote(connector.getClientName())));
            connector.shutdown();
        } catch (IOException e) {
            logger.error(e);
        }
        logger.info(format("Removing connector %s", quote(connector.getClientName())));
        getConnectorMap().remove(connector.getClientSideClientId());
        connector.closeConnector();
    }

    public MBeanServer getJmxSystemMBeanServer() {
        return this.systemMBeanServer;
    }

    /**
     * Case-insensitive match: service:platform gives the singleton's platform MBean server,
     * service:system this instance's own server, and any other url throws StatementException.
     */
    public MBeanServer getLocalJmxConnection(final String url) throws StatementException {
        if (url.equalsIgnoreCase("service:platform"))
            return ClientBridgeConnection.getSingleton().getPlatformMBeanServer();
        else if (url.equalsIgnoreCase("service:system"))
            return this.getJmxSystemMBeanServer();
        else
            throw new StatementException("Invalid Local service url: " + url);
    }

    private ExecutorService getReadQueueExecutor() {
        return this.readQueueExecutor;
    }


    public long getLastConnectTime() { return lastConnectTime;}

    public AtomicBoolean getStayConnected() {
        return this.stayConnected;
    }

    public ABOBClient getABOBEndPoint() { return this.abobClient; }

    public String getConnectionSessionId() {
        return this.connectionSessionId;
    }

    private void setConnectionSessionId(final String connectionSessionId) {
        this.connectionSessionId = connectionSessionId;
    }

    public BlockingQueue<RequestJob> getRequestQueue() {
        return this.requestQueue;
    }

    public Session getSession() {
        return this.session;
    }

    private AtomicBoolean getNeedToAuthenticate() {
        return this.needToAuthenticate;
    }

    /**
     * Synchronized on stayConnected so a read never overlaps resetRunLatch swapping the latch.
     */
    private CountDownLatch getRunLatch() {
        synchronized (this.getStayConnected()) {
            return this.runLatch;
        }
    }

    /**
     * Replaces the latch only once it has been opened, so repeated disconnects with no connect in
     * between keep the same closed latch the writer waits on.
     */
    private void resetRunLatch() {
        synchronized (this.getStayConnected()) {
            if (this.runLatch.getCount() == 0)
                this.runLatch = new CountDownLatch(1);
        }
    }

    /**
     * Looks up by client-side id and logs when absent, returning null then; the unchecked cast
     * lets callers take the result as any connector type.
     */
    private <T> T lookupClient(final HasClientId hasClientId) {
        final GenericConnector connector = this.getConnectorMap().get(hasClientId.getClientSideClientId());
        if (connector == null)
            logger.error(format("Unable to find client %d for [%s]", hasClientId.getClientSideClientId(), hasClientId));
        return (T) connector;
    }


    private void setupListeners() {
        // Internal listener that turns connection events into writer state and routes server
        // messages to the connector named by their client id.
        addListener(new ClientBridgeConnectionListener() {

            @Override
            public void onConnectionOpened(ChannelHandlerContext ctx, ChannelStateEvent event) {
                logger.info(format("Connected %s", getABOBEndPoint().getServerUrl()));
                getRunLatch().countDown(); // Turn off latch blocking writes
            }

            @Override
            public void onConnectionDisconnect(ChannelHandlerContext ctx, ChannelStateEvent event) {

                if (event.getChannel().getRemoteAddress() != null)
                    logger.info("Disconnected " + event.getChannel().getRemoteAddress());
                resetRunLatch(); // Turn on latch blocking writes
                getNeedToAuthenticate().set(true); // Cause authenication to be done on connect

                // Unblock request thread waiting on the queue
                getRequestQueue().offer(new RequestJob(null, null));

                // Propagate in case interested
                for (GenericConnector connector : getConnectorMap().values()) {
                    connector.getConnectorListener().onConnectionDisconnect(ctx, event);
                }
            }

            @Override
            public void onConnectionClosed(ChannelHandlerContext ctx, ChannelStateEvent event) {
                if (event.getChannel().getRemoteAddress() != null)
                    logger.info("Closed connection " + event.getChannel().getRemoteAddress());

                // Propagate in case interested
                for (GenericConnector connector : getConnectorMap().values()) {
                    connector.getConnectorListener().onConnectionClosed(ctx, event);
                }
            }

            @Override
            public void onAuthenticateSuccess(ChannelHandlerContext ctx, MessageEvent event, AuthenticateResponse response) {
                logger.info("Authentication success for " + response.getClientName());
                final GenericConnector connector = lookupClient(response);
                if (connector != null) {
                    // Records the name the server assigned before the connector's own listener
                    // sees the success.
                    connector.setServerSideClientName(response.getClientName());
                    connector.getConnectorListener().onAuthenticateSuccess(ctx, event, response);
                }
            }

            @Override
            public void onAuthenticateFailure(ChannelHandlerContext ctx, MessageEvent event, AuthenticateResponse response) {
                logger.error(format("Authentication failed for %s [%s]", response.getClientName(), response.getErrorMsg()));
                final GenericConnector connector = lookupClient(response);
                if (connector != null)
                    connector.getConnectorListener().onAuthenticateFailure(ctx, event, response);
            }

            @Override
            public void onResponseReceived(ChannelHandlerContext ctx, MessageEvent event, ResponseFromServer response) {
                final GenericConnector connector = lookupClient(response);
                if (connector != null)
                    connector.getConnectorListener().onResponseReceived(ctx, event, response);
            }

            @Override
            public void onExceptionReceived(ChannelHandlerContext ctx, MessageEvent event, ExceptionFromServer response) {
                logger.error("Exception received from server " + response.getException().getMessage());
                final GenericConnector connector = lookupClient(response);
                if (connector != null)
                    connector.getConnectorListener().onExceptionReceived(ctx, event, response);
            }

            @Override
            public void onRequestReceived(ChannelHandlerContext ctx, MessageEvent event, GenericConnector connector, RequestFromServer request, ResponseFromClient response) {
                // Runs from the pool task after the response is built; counts a post or a request
                // on both the connector's and the connection-wide scoreboard before forwarding.
                if (request.isAPost()) {
                    connector.getMessageScoreBoard().getToClientPostCounter().incrementAndGet();
                    getMessageScoreBoard().getToClientPostCounter().incrementAndGet();
                }
                else {
                    connector.getMessageScoreBoard().getToClientRequestCounter().incrementAndGet();
                    getMessageScoreBoard().getToClientRequestCounter().incrementAndGet();
                }
                connector.getConnectorListener().onRequestReceived(ctx, event, connector, request, response);
            }
        });
    }

    // This is only called from a single thread
    private AuthenticateResponse authenticateClient() throws ObjectBridgeException, AuthenticationFailure {
        // A rejected reply clears stayConnected and throws AuthenticationFailure; success stores
        // the session id for later requests and the time that run uses for its retry delay.
        final AuthenticateRequest request = this.getSession().getAutheticateRequest();
        final AuthenticateResponse response = (AuthenticateResponse) writeRequest(this.getSession(), request);
        if (!response.isSuccess()) {
            this.getStayConnected().set(false);
            throw new AuthenticationFailure(response.getErrorMsg());
        }
        setConnectionSessionId(response.getConnectionSessionId());
        this.lastConnectTime = System.currentTimeMillis();
        return response;
    }

    /**
     * Counts the message on both scoreboards, stamps the current session id and writes it on the
     * endpoint's channel through the inherited channel overload; statistics then take posts with
     * the request only and other requests with request and response.
     */
    private GenericResponse writeRequest(GenericConnector connector, RequestFromConnector request) throws ObjectBridgeException {
        if (request.isAPost()) {
            connector.getMessageScoreBoard().getToServerPostCounter().incrementAndGet();
            getMessageScoreBoard().getToServerPostCounter().incrementAndGet();
        }
        else {
            connector.getMessageScoreBoard().getToServerRequestCounter().incrementAndGet();
            getMessageScoreBoard().getToServerRequestCounter().incrementAndGet();
        }

        request.setConnectionSessionId(getConnectionSessionId());
        final Channel channel = this.getABOBEndPoint().getChannelFuture().getChannel();

        final GenericResponse response = writeRequest(channel, request);
        if (request.isAPost()) {
            connector.getMessageScoreBoard().getPostStatistics().process(request);
            getMessageScoreBoard().getPostStatistics().process(request);
        }
        else {
            connector.getMessageScoreBoard().getRequestStatistics().process(request, response);
            getMessageScoreBoard().getRequestStatistics().process(request, response);
        }
        return response;
    }


    @SuppressWarnings("unchecked")
    private HandlerListener<ClientBridgeConnectionListener> getHandlerListener() {

        // Built in the constructor over the listeners collection and dispatches each incoming
        // message to every listener in it.
        return new HandlerListener<ClientBridgeConnectionListener>(getListeners()) {

            @Override
            public void onRequestReceived(final ChannelHandlerContext ctx, final MessageEvent event, final GenericRequest request) {

                // Anything other than a RequestFromServer is logged and dropped without a reply.
                if (!(request instanceof RequestFromServer)) {
                    logger.error("Request not RequestFromServer " + request.getClass().getSimpleName());
                }
                else {
                    final RequestFromServer rfs = (RequestFromServer) request;
                    // Marked on the network thread before the request waits in the pool; these
                    // timing values are later copied into the response.
                    rfs.getRequestTimingValues().markRequestReadTime();
                    final Runnable runnable = getRunnable(ctx, event, rfs);
                    getThreadPool().submit(runnable);
                }
            }

            // Looks up the target connector, has it build a response, replies unless the request
            // is a post, then notifies every listener; with no matching connector nothing is
            // written. Any throwable is answered, again only for non-posts, with an
            // ExceptionFromClient carrying the request id, session id and client id.
            private Runnable getRunnable(final ChannelHandlerContext ctx, final MessageEvent event, final RequestFromServer request) {
                return new Runnable() {
                    public void run() {
                        try {
                            final GenericConnector connector = lookupClient(request);
                            if (connector != null) {
                                ResponseFromClient response = connector.getResponseOnClient(ClientBridgeConnection.this, request);

                                // Posts get no response written back
                                if (!request.isAPost())
                                    writeResponse(event, request, response);

                                for (ClientBridgeConnectionListener listener : getListeners())
                                    listener.onRequestReceived(ctx, event, connector, request, response);
                            }
                        } catch (Throwable e) {
                            logger.error(e);
                            if (!request.isAPost()) {
                                final ResponseFromClient response = getFailureResponse(request, e);
                                writeResponse(event, request, response);
                            }
                        }
                    }

                    // Copies the request's timing values onto the response, marks the write time
                    // and writes on the channel the request arrived on; a null response is only
                    // logged.
                    private void writeResponse(final MessageEvent event, final RequestFromServer request, final ResponseFromClient response) {
                        if (response != null) {
                            response.setTimingValues(request.getRequestTimingValues());
                            response.getTimingValues().markResponseWriteTime();
                            event.getChannel().write(response);
                        }
                        else {
                            logger.error("Null client response for " + request.toString());
                        }
                    }

                    private ResponseFromClient getFailureResponse(final RequestFromServer request, final Throwable e) {
                        logger.error(e);
                        return new ExceptionFromClient(request.getRequestId(), request.getConnectionSessionId(), request.getClientSideClientId(), e);
                    }
                };
            }

            @Override
            public void onResponseReceived(final ABOBEndPoint bridgeEndPoint, final ChannelHandlerContext ctx, final MessageEvent event, final GenericResponse response) {

                // Checked in this order, so a response matching several types takes the first
                // matching branch; auth responses go to the success or failure handler by
                // isSuccess.
                if (response instanceof AuthenticateResponse) {

                    final AuthenticateResponse authResponse = (AuthenticateResponse) response;

                    for (ClientBridgeConnectionListener listener : getListeners()) {
                        if (authResponse.isSuccess())
                            listener.onAuthenticateSuccess(ctx, event, authResponse);
                        else
                            listener.onAuthenticateFailure(ctx, event, authResponse);
                    }
                }
                else if (response instanceof ExceptionFromServer) {
                    for (ClientBridgeConnectionListener listener : getListeners())
                        listener.onExceptionReceived(ctx, event, (ExceptionFromServer) response);
                }
                else if (response instanceof ResponseFromServer) {
                    for (ClientBridgeConnectionListener listener : getListeners())
                        listener.onResponseReceived(ctx, event, (ResponseFromServer) response);
                }
                else
                    logger.error(format("Response received with incorrect type [%s]", response));

            }

        };
    }


}
