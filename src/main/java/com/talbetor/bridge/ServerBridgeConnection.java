/*
 * Runs the server end of the bridge as one process-wide instance that owns the endpoint, a pool
 * for incoming work, and the user and group registries. Messages from connectors enter through the
 * handler from getHandlerListener. Each is timed and processed on the pool; requests are answered
 * and posts are not, and the registered listeners are told about traffic, authentication and
 * disconnects. Outgoing traffic goes through submit: a request returns its response directly,
 * while a post is queued on a single-thread executor and returns null. setPort must be called
 * before startUp; run blocks until triggerShutdown, and shutDown stops work, closes connector
 * channels and stops the endpoint.
 */
package com.talbetor.bridge;

import com.talbetor.bridge.msgs.common.ExceptionFromServer;
import com.talbetor.bridge.msgs.common.RequestFromConnector;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.bridge.msgs.common.ResponseFromServer;
import com.talbetor.bridge.msgs.commonconnector.AuthenticateRequest;
import com.talbetor.bridge.msgs.commonconnector.AuthenticateResponse;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.shellobjects.ClientListener;
import com.talbetor.shellobjects.GenericConnectorContext;
import com.talbetor.shellobjects.GenericSession;
import com.talbetor.shellobjects.ServerConnectorAdmin;
import com.talbetor.shellobjects.ServerConnectorContext;
import com.talbetor.shellobjects.UserAdmin;
import com.talbetor.shellobjects.UserGroup;
import com.talbetor.shellobjects.UserGroupAdmin;
import com.melrotia.abob.common.HandlerListener;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.abob.msgs.GenericResponse;
import com.melrotia.abob.server.ABOBServer;
import com.melrotia.dsji.DsjiConfig;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.xmpp.XmppConnection;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.MessageEvent;

public class ServerBridgeConnection extends GenericBridgeConnection<ServerBridgeConnectionListener> {
    private static final Log logger = LogFactory.getLog(GenericConnector.class);
    /**
     * Created eagerly when the class loads, so the constructor reads the thread-pool and admin
     * XMPP configuration at that moment; that configuration must be in place before the class is
     * first touched.
     */
    private static final ServerBridgeConnection singleton = new ServerBridgeConnection();
    /**
     * A single thread runs posts from submit one at a time, in the order they were queued, away
     * from the caller's thread.
     */
    private final ExecutorService postSubmitExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set to false by shutDown; pooled request tasks check it and close the channel instead of
     * processing the message.
     */
    private final AtomicBoolean acceptConnections = new AtomicBoolean(true);
    /**
     * Counted down once by triggerShutdown, which releases run().
     */
    private final CountDownLatch runLatch = new CountDownLatch(1);
    private final UserAdmin userAdmin = new UserAdmin();
    private final UserGroupAdmin userGroupAdmin = new UserGroupAdmin();
    private final XmppConnection adminXmppConnection;
    /**
     * Stays null until setPort; startUp refuses to start without it.
     */
    private ABOBServer server = null;

    private ServerBridgeConnection() {
        // The configured pool size sizes the superclass thread pool that the handler submits
        // request tasks to.
        super(TalbeTorConfig.getServerThreadPoolSize());
        setupListeners();
        this.adminXmppConnection = XmppConnection.newConnection(DsjiConfig.getAdminXmppHost(),
                                                                DsjiConfig.getAdminXmppUsername(),
                                                                DsjiConfig.getAdminXmppPassword(),
                                                                DsjiConfig.getAdminXmppResource());
    }

    @Hidden
    public XmppConnection getAdminXmppConnection() {
        return this.adminXmppConnection;
    }

    @Hidden
    public UserGroupAdmin getUserGroupAdmin() {
        return this.userGroupAdmin;
    }

    @Hidden
    public UserAdmin getUserAdmin() {
        return this.userAdmin;
    }

    @SuppressWarnings("UnusedDeclaration")
    @Hidden
    public void setPort(int port) {
        // Each call builds a fresh endpoint on the given port, wired to the listener list through
        // getHandlerListener; startUp starts whichever endpoint was set last.
        this.server = new ABOBServer(port, getHandlerListener());
    }

    @Hidden
    public static ServerBridgeConnection getSingleton() {
        return singleton;
    }

    @Override
    @Hidden
    public ABOBServer getABOBEndPoint() {
        return this.server;
    }

    private AtomicBoolean getAcceptConnections() {
        return this.acceptConnections;
    }

    private void setupListeners() {
        // The default listener logs channel lifecycle, counts inbound traffic and forwards session
        // authentication and disconnect events to the group's client listeners.
        addListener(new ServerBridgeConnectionListener() {

            @Override
            public void onConnectionOpened(final ChannelHandlerContext ctx, final ChannelStateEvent event) {
                logger.info("Connected to " + event.getChannel().getRemoteAddress());
            }

            @Override
            public void onConnectionDisconnect(final ChannelHandlerContext ctx, final ChannelStateEvent event) {
                // The remote address can be null once the channel is gone, and the log line is
                // then skipped.
                if (event.getChannel().getRemoteAddress() != null)
                    logger.info("Disconnected from " + event.getChannel().getRemoteAddress());
            }

            @Override
            public void onConnectionClosed(final ChannelHandlerContext ctx, final ChannelStateEvent event) {
                if (event.getChannel().getRemoteAddress() != null)
                    logger.info("Closed connection to " + event.getChannel().getRemoteAddress());
            }

            @Override
            public void onRequestReceived(final GenericConnectorContext connectorContext,
                                          final ChannelHandlerContext ctx,
                                          final MessageEvent event,
                                          final RequestFromConnector request,
                                          final ResponseFromServer response) {

                // Every processed message bumps three scoreboards: the connector's, its user
                // group's and the global one, with posts and requests kept apart. For example, one
                // post from a connector increments three to-server post counters by one each and
                // leaves the request counters unchanged.
                if (request.isAPost()) {
                    connectorContext.getMessageScoreBoard().getToServerPostCounter().incrementAndGet();
                    connectorContext.getUserGroup().getMessageScoreBoard().getToServerPostCounter().incrementAndGet();
                    getMessageScoreBoard().getToServerPostCounter().incrementAndGet();
                }
                else {
                    connectorContext.getMessageScoreBoard().getToServerRequestCounter().incrementAndGet();
                    connectorContext.getUserGroup().getMessageScoreBoard().getToServerRequestCounter().incrementAndGet();
                    getMessageScoreBoard().getToServerRequestCounter().incrementAndGet();
                }
            }

            @Override
            public void onAuthenticateSuccess(final GenericConnectorContext connectorContext, final MessageEvent event, final AuthenticateRequest request, final AuthenticateResponse response) {
                // Only GenericSession contexts carry group client listeners, so other context
                // types are ignored here.
                if (!(connectorContext instanceof GenericSession))
                    return;
                final GenericSession config = (GenericSession) connectorContext;
                for (ClientListener<GenericSession> listener : config.getGroupSessionContext().getSessionAdmin().getClientListeners())
                    listener.onAuthenticateSuccess(config, event);
            }

            @Override
            public void onFailedResponse(final ChannelHandlerContext ctx,
                                         final MessageEvent event,
                                         final GenericRequest request) {
                logger.warn(String.format("Failed response for %s.", request));
            }

            @Override
            public void onDisconnect(final GenericSession config, final MessageEvent event) {
                // The session is marked disconnected before the client listeners run, so they
                // already see the new status.
                config.setConnectStatus(false, null);
                logger.info(String.format("Disconnecting %s %s.", config.getClass().getSimpleName(), config.getName()));
                for (ClientListener<GenericSession> listener : config.getGroupSessionContext().getSessionAdmin().getClientListeners())
                    listener.onDisconnect(config, event);
            }
        });
    }

    @Hidden
    public <T> T submit(final GenericConnectorContext connectorContext, final RequestFromServer request) throws ObjectBridgeException {
        // Uses the context's own name and user group. The result is cast to whatever type the
        // caller expects and is null for posts.
        return (T) submit(connectorContext.getName(), connectorContext, connectorContext.getUserGroup(), request);
    }

    @Hidden
    public GenericResponse submit(final String mbeanServerName,
                                  final GenericConnectorContext connectorContext,
                                  final UserGroup userGroup,
                                  final RequestFromServer request) throws ObjectBridgeException {
        // A post is fire-and-forget: it is queued and null is returned at once, and a delivery
        // failure shows up only as a log line from the executor thread.
        if (request.isAPost()) {
            this.postSubmitExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    try {
                        internalSubmit(mbeanServerName, connectorContext, userGroup, request);
                    }
                    catch (ObjectBridgeException e) {
                        logger.error(String.format("Unable to deliver [%s] to mbs [%s] [%s]", request, mbeanServerName, e.getMessage()));
                    }
                }
            });
            return null;
        }
        else {
            return internalSubmit(mbeanServerName, connectorContext, userGroup, request);
        }
    }

    private GenericResponse internalSubmit(final String mbeanServerName,
                                           final GenericConnectorContext connectorContext,
                                           final UserGroup userGroup,
                                           final RequestFromServer request) throws ObjectBridgeException {

        // A null or disconnected context is rejected before any counter moves, so failed sends are
        // not counted as traffic.
        if (connectorContext == null || !connectorContext.isConnected())
            throw new ObjectBridgeException(String.format("Client %s is not connected.", Utils.quote(mbeanServerName)));

        final ClientContext clientContext = connectorContext.getClientContext();

        if (request.isAPost()) {
            // Outbound counters are bumped before the write, while statistics are processed after
            // it so they can see the response.
            connectorContext.getMessageScoreBoard().getToClientPostCounter().incrementAndGet();
            connectorContext.getUserGroup().getMessageScoreBoard().getToClientPostCounter().incrementAndGet();
            getMessageScoreBoard().getToClientPostCounter().incrementAndGet();
        }
        else {
            connectorContext.getMessageScoreBoard().getToClientRequestCounter().incrementAndGet();
            connectorContext.getUserGroup().getMessageScoreBoard().getToClientRequestCounter().incrementAndGet();
            getMessageScoreBoard().getToClientRequestCounter().incrementAndGet();
        }

        // The request is stamped with the connector's client-side id, name, group id and
        // connection session id, so the receiving side can tie it to the right client and session.
        request.setClientSideClientId(connectorContext.getClientSideClientId());
        request.setClientName(connectorContext.getName());
        request.setUserGroupId(userGroup.getUserGroupId());
        request.setConnectionSessionId(clientContext.getConnectionSessionId());
        // The response comes from writeRequest on the connected client's channel.
        GenericResponse response = writeRequest(clientContext.getChannel(), request);

        // Counters above use the context's own group, but statistics here use the userGroup
        // argument; the two coincide when called through the two-argument submit. Post statistics
        // take only the request, and request statistics also take the response.
        if (request.isAPost()) {
            connectorContext.getMessageScoreBoard().getPostStatistics().process(request);
            userGroup.getMessageScoreBoard().getPostStatistics().process(request);
            getMessageScoreBoard().getPostStatistics().process(request);
        }
        else {
            connectorContext.getMessageScoreBoard().getRequestStatistics().process(request, response);
            userGroup.getMessageScoreBoard().getRequestStatistics().process(request, response);
            getMessageScoreBoard().getRequestStatistics().process(request, response);
        }

        return response;
    }

    @Override
    protected void startUp() throws Exception {
        // Guard for the setPort precondition; without it start() would be called on null.
        if (getABOBEndPoint() == null)
            throw new StatementException("Need to first call setPort()");
        getABOBEndPoint().start();
    }

    @Override
    protected void shutDown() throws Exception {
        // Cleared first, so request tasks still waiting in the pool close their channel instead of
        // running during teardown.
        getAcceptConnections().set(false);

        // Walks every user group and closes the channel of each server connector that has a client
        // context; connectors without one are skipped.
        for (final UserGroup userGroup : getUserGroupAdmin().getNameMapValues()) {
            final ServerConnectorAdmin serverConnectorAdmin = userGroup.getGroupSessionContext().getServerConnectorAdmin();
            for (final ServerConnectorContext client : serverConnectorAdmin.getNameMapValues()) {
                ClientContext context = client.getClientContext();
                if (context != null)
                    context.getChannel().close();
            }
        }

        // The XMPP connection is disconnected before the endpoint is stopped.
        getAdminXmppConnection().disconnect();

        getABOBEndPoint().stop();
    }

    private CountDownLatch getRunLatch() {
        return this.runLatch;
    }

    @Override
    protected void triggerShutdown() {
        // Releases the latch that run() is blocked on.
        getRunLatch().countDown();
    }

    @Override
    @Hidden
    public void run() {
        try {
            // Blocks until triggerShutdown; an interrupt prints the stack trace and also ends run.
            getRunLatch().await();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks until the named client in the group has authenticated and is connected, then returns
     * the listener it registered, which stays in the listener list. The listener is added before
     * the current status is checked, so an authentication that lands between lookup and wait still
     * counts the latch down.
     */
    @Hidden
    public ServerBridgeConnectionListener awaitForServerConnectorAuthentication(final UserGroup userGroup, final String clientName) throws InterruptedException, StatementException {
        // If the client is already connected once the listener is added, the call returns without
        // waiting.
        ServerConnectorContext serverConnectorContext = userGroup.getGroupSessionContext().getServerConnectorAdmin().getClient(clientName);

        final CountDownLatch clientWaitLatch = new CountDownLatch(1);

        ServerBridgeConnectionListener listener = new ServerBridgeConnectionListener() {
            @Override
            public void onAuthenticateSuccess(final GenericConnectorContext sessionContext, final MessageEvent event,
                                              final AuthenticateRequest request, final AuthenticateResponse response) {
                // Only an authentication of this exact client name whose context reports connected
                // releases the wait; other clients' successes are ignored.
                if (clientName.equals(sessionContext.getName()) && sessionContext.isConnected())
                    clientWaitLatch.countDown();
            }
        };

        addListener(listener);

        // Count down immediately if already connected
        if (serverConnectorContext.isConnected())
            clientWaitLatch.countDown();

        // This waits with no timeout until the named client's authenticated connection is reported
        // connected.
        clientWaitLatch.await();
        return listener;
    }

    private HandlerListener<ServerBridgeConnectionListener> getHandlerListener() {
        // Messages that are not RequestFromConnector are only logged. The others get their read
        // time stamped and are processed on the pool, not on the thread that delivered them.
        return new HandlerListener<ServerBridgeConnectionListener>(getListeners()) {
            @Override
            public void onRequestReceived(final ChannelHandlerContext ctx,
                                          final MessageEvent event,
                                          final GenericRequest request) {
                if (!(request instanceof RequestFromConnector))
                    logger.error("Request not RequestFromClient " + request.getClass().getSimpleName());
                else {
                    RequestFromConnector rfc = (RequestFromConnector) request;
                    rfc.getRequestTimingValues().markRequestReadTime();
                    Runnable runnable = getRunnable(ctx, event, rfc);
                    ServerBridgeConnection.this.getThreadPool().submit(runnable);
                }
            }

            private Runnable getRunnable(final ChannelHandlerContext ctx,
                                         final MessageEvent event,
                                         final RequestFromConnector request) {
                return new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // After shutDown has started, any queued request only closes its
                            // channel.
                            if (!getAcceptConnections().get()) {
                                event.getChannel().close();
                                return;
                            }
                            // The response may already be a failure response built from a
                            // RequestException.
                            final ResponseFromServer response = getResponseOnServer(request, event);
                            if (!request.isAPost())
                                writeResponse(event, request, response);

                            // A null context means the request could not be tied to a connector,
                            // which listeners see as onFailedResponse instead of
                            // onRequestReceived.
                            GenericConnectorContext connectorContext = request.getConnectorContext();
                            if (connectorContext == null)
                                for (ServerBridgeConnectionListener listener : getListeners())
                                    listener.onFailedResponse(ctx, event, request);
                            else {
                                for (ServerBridgeConnectionListener listener : getListeners())
                                    listener.onRequestReceived(connectorContext, ctx, event, request, response);
                                // A successful session authentication first registers a close
                                // listener on the channel, so every listener gets onDisconnect for
                                // this session when the channel closes; Netty runs it at once if
                                // the channel is already closed. Only then is
                                // onAuthenticateSuccess sent out.
                                if (response != null && connectorContext instanceof GenericSession && request instanceof AuthenticateRequest && response instanceof AuthenticateResponse) {
                                    final AuthenticateResponse authResponse = (AuthenticateResponse) response;
                                    final GenericSession session = (GenericSession) connectorContext;
                                    if (authResponse.isSuccess()) {
                                        ChannelFuture future1 = ctx.getChannel().getCloseFuture();
                                        future1.addListener(new ChannelFutureListener() {
                                            @Override
                                            public void operationComplete(final ChannelFuture future) {
                                                for (ServerBridgeConnectionListener listener : getListeners())
                                                    listener.onDisconnect(session, event);
                                            }
                                        });
                                        for (ServerBridgeConnectionListener listener : getListeners())
                                            listener.onAuthenticateSuccess(session, event, (AuthenticateRequest) request, authResponse);
                                    }
                                }
                            }
                        }
                        catch (Throwable e) {
                            // Any throwable from processing, listeners included, is logged here
                            // instead of escaping the pool task.
                            logger.error(e);

                            // Posts get no response, so only requests are answered with the failure
                            if (!request.isAPost()) {
                                final ResponseFromServer response = getFailureResponse(request, e);
                                writeResponse(event, request, response);
                            }
                        }
                    }

                    private void writeResponse(final MessageEvent event, final RequestFromConnector request, final ResponseFromServer response) {
                        // A null response is logged instead of written. Otherwise the request's
                        // timing values move onto the response and the write time is marked, so
                        // the response carries read-to-write timing.
                        if (response != null) {
                            response.setTimingValues(request.getRequestTimingValues());
                            response.getTimingValues().markResponseWriteTime();
                            event.getChannel().write(response);
                        }
                        else
                            logger.error("Null server response for " + request.toString());
                    }

                    private ResponseFromServer getFailureResponse(final RequestFromConnector request, final Throwable e) {
                        // A failed authentication request is answered with that request's own
                        // failed-authentication response carrying the error message. Anything else
                        // gets an ExceptionFromServer keyed by request id, session id and client
                        // id.
                        if (request instanceof AuthenticateRequest) {
                            AuthenticateRequest authRequest = (AuthenticateRequest) request;
                            return authRequest.getFailedAuthentication(authRequest.getClientSideClientId(), request.getClientName(), e.getMessage());
                        }
                        else {
                            logger.error(e);
                            return new ExceptionFromServer(request.getRequestId(),
                                                           request.getConnectionSessionId(),
                                                           request.getClientSideClientId(),
                                                           e);
                        }
                    }

                    private ResponseFromServer getResponseOnServer(final RequestFromConnector request, final MessageEvent event) {
                        try {
                            // The steps run in order: look up the context, compute the response,
                            // then verify the session id. A RequestException from any step turns
                            // into a failure response logged at info, and a mismatch found by the
                            // last step discards the computed response.
                            final GenericConnectorContext connectorContext = request.lookupConnectorContext();
                            final ResponseFromServer response = request.internalGetResponseOnServer(connectorContext, event);
                            request.verifyMatchingConnectionSessionId();
                            return response;
                        }
                        catch (RequestException e) {
                            logger.info(e.getMessage());
                            return getFailureResponse(request, new ObjectBridgeException(e.getMessage()));
                        }
                    }
                };
            }
        };
    }
}
