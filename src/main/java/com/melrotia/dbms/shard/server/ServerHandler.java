/*
 * Dispatches every object that arrives on a MINA session and writes replies back. Each
 * connection's client context lives in a session attribute: a ConnectRequest creates it, and every
 * other request or asynchronous message must find it there. A request is announced to the server's
 * listeners, given the handler, session and context, and run; any response it returns goes back
 * through the request. Failures during handling are reported to listeners and written to the
 * client as the Throwable itself. The handler also keeps concurrent registries of client contexts
 * by id and of pending responses, plus a scoreboard of messages sent and received.
 */
package com.melrotia.dbms.shard.server;

import com.google.common.collect.MapMaker;
import com.melrotia.dbms.shard.client.ClientContext;
import com.melrotia.dbms.shard.common.ShardException;
import com.melrotia.dbms.shard.msgs.AsyncMessage;
import com.melrotia.dbms.shard.msgs.ConnectRequest;
import com.melrotia.dbms.shard.msgs.Request;
import com.melrotia.dbms.shard.msgs.Response;
import com.melrotia.dbms.shard.msgs.ResponseWithResults;
import com.melrotia.util.MessageScoreboard;

import java.util.Map;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class ServerHandler
        extends IoHandlerAdapter {

    private final MessageScoreboard messageScoreboard = new MessageScoreboard();
    /**
     * MapMaker builds concurrent maps, which matters because messages are handled on pool threads.
     */
    private final Map<Long, ClientContext> clientContextMap = new MapMaker().makeMap();
    /**
     * Keyed by the string from getPendingReponseKey, so callers must keep the key that
     * addPendingResponse returns in order to remove the entry.
     */
    private final Map<String, ResponseWithResults> pendingResponses = new MapMaker().makeMap();
    private final Server server;

    private final static String clientContextKey = "clientContext";

    public static ServerHandler newServerHandler(final Server server) {
        return new ServerHandler(server);
    }

    private ServerHandler(final Server server) {
        this.server = server;
    }

    public Server getServer() {
        return this.server;
    }

    @Override
    public void sessionCreated(final IoSession session)
            throws Exception {
    }

    @Override
    public void sessionOpened(final IoSession session) {
        // After 60 seconds with neither reads nor writes, MINA calls sessionIdle, which only
        // forwards the event to listeners.
        session.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, 60);
    }

    @Override
    public void sessionClosed(final IoSession session) {
    }

    private ClientContext getClientcontext(final IoSession session) {
        final ClientContext clientContext = (ClientContext) session.getAttribute(clientContextKey);
        // Any message other than a ConnectRequest that arrives before one on this session ends
        // here, and messageReceived writes the ShardException back to the client.
        if (clientContext == null)
            throw new ShardException("Unable to find clientContext IoSession attribute");

        return clientContext;
    }

    @Override
    public void messageReceived(final IoSession session, final Object message) {
        try {
            // Asynchronous messages get no listener callback on receipt and produce no response.
            if (message instanceof AsyncMessage) {
                final AsyncMessage asyncMessage = (AsyncMessage) message;
                getMessageScoreboard().recordMessageReceived(asyncMessage);
                final ClientContext clientContext = getClientcontext(session);
                asyncMessage.onServerArrival(this, clientContext);
            }
            else if (message instanceof Request) {
                final Request request = (Request) message;
                getMessageScoreboard().recordMessageReceived(request);

                ClientContext clientContext;
                // A ConnectRequest always gets a new context, replacing any earlier one in the
                // session attribute.
                if (request instanceof ConnectRequest) {
                    clientContext = ConnectRequest.newClientContext();
                    session.setAttribute(clientContextKey, clientContext);
                }
                else {
                    clientContext = getClientcontext(session);
                }

                // Listeners see the request before it has its server context and before it runs.
                for (final ServerListener serverListener : this.getServer().getServerListenerList()) {
                    serverListener.onRequestReceived(this, session, request);
                }

                // Must come before onServerArrival, which reads the handler, session and context
                // set here.
                request.setServerContext(this, session, clientContext);
                final Response response = request.onServerArrival();
                // A null response means nothing is sent from here.
                if (response != null)
                    request.sendToClient(response);
            }
            else {
                throw new ShardException("Server received message of unknown type: " + message.getClass());
            }
        } catch (Throwable e) {
            // Catching Throwable keeps a failing message from reaching exceptionCaught, so the
            // session is not closed and the client receives the error.
            writeThrowable(session, e);
        }
    }

    @Override
    public void sessionIdle(final IoSession session, final IdleStatus status) {
        for (final ServerListener serverListener : this.getServer().getServerListenerList()) {
            serverListener.onSessionIdle(this, session, status);
        }
    }

    @Override
    public void exceptionCaught(final IoSession session, final Throwable cause) {
        for (final ServerListener serverListener : this.getServer().getServerListenerList()) {
            serverListener.onServerException(this, session, cause);
        }
        // close(false) lets queued writes flush before the session closes.
        session.close(false);
    }

// Following routines are for the client context map
    private Map<Long, ClientContext> getClientContextMap() {
        return clientContextMap;
    }

    public MessageScoreboard getMessageScoreboard() {
        return this.messageScoreboard;
    }

    public void addClientContext(final ClientContext clientContext) {
        this.getClientContextMap().put(clientContext.getClientContextId(), clientContext);
    }

    public void removeClientContext(final ClientContext clientContext) {
        this.getClientContextMap().remove(clientContext.getClientContextId());
    }

    public ClientContext findClientContext(final long clientContextId) {
        return this.getClientContextMap().get(clientContextId);
    }

// Following routines are for the pending map
    private static String getPendingReponseKey(final long clientContextId, final long requestId) {
        // For context 7 and request 42 the key is "7- 42"; combining both ids keeps equal request
        // ids from different clients apart.
        return String.format("%d- %d", clientContextId, requestId);
    }

    public String addPendingResponse(final Request request, final ResponseWithResults response) {
        final String key = getPendingReponseKey(request.getClientContext().getClientContextId(),
                                                request.getRequestId());
        this.pendingResponses.put(key, response);
        return key;
    }

    public ResponseWithResults getPendingResponse(final ClientContext clientContext,
                                                  final long requestId) {
        final String key = getPendingReponseKey(clientContext.getClientContextId(),
                                                requestId);
        return this.pendingResponses.get(key);
    }

    public void removePendingResponse(final String key) {
        this.pendingResponses.remove(key);
    }

    /**
     * Synchronized with the other write methods so the sent check and the flag update act as one
     * step; a second response for the same request is dropped without notice.
     */
    public synchronized void writeResponse(final Request request, final Response response) {
        if (!request.isResponseSent()) {

            getMessageScoreboard().recordMessageSent(response);
            // The write is queued before the flag is set, and listeners are told after that.
            request.getIoSession().write(response);
            request.setResponseSent(true);

            for (final ServerListener serverListener : this.getServer().getServerListenerList()) {
                serverListener.onResponseSend(this, request.getIoSession(), response);
            }
        }
    }

    public synchronized void writeAsyncMessage(final Request request, final AsyncMessage msg) {
        // Async messages for a request go out only until its response has been sent; later ones
        // are dropped. Unlike writeResponse, listeners are called before the write.
        if (!request.isResponseSent()) {
            getMessageScoreboard().recordMessageSent(msg);
            
            for (final ServerListener serverListener : this.getServer().getServerListenerList()) {
                serverListener.onAsyncMessage(this, request.getIoSession(), msg);
            }

            request.getIoSession().write(msg);
        }
    }

    private synchronized void writeThrowable(final IoSession session, final Throwable e) {

        for (final ServerListener serverListener : this.getServer().getServerListenerList()) {
            serverListener.onServerException(this, session, e);
        }

        // The Throwable object itself is written to the client as a message.
        session.write(e);
    }
}
