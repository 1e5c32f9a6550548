/*
 * Receives each message from the shard server on the client side of a MINA connection and lets the
 * message act on the client. Responses are given the owning client Session, and asynchronous
 * messages are given this handler and the client context. Requests register a RequestResults here
 * under their request id, so arriving messages can find it with findPendingRequestResults. The
 * connect response is stored once and releases a latch that connect waits on, and getClientContext
 * works only after that.
 */
package com.melrotia.dbms.shard.client;

import com.google.common.collect.MapMaker;
import com.melrotia.dbms.shard.msgs.AsyncMessage;
import com.melrotia.dbms.shard.msgs.ConnectResponse;
import com.melrotia.dbms.shard.msgs.Response;
import com.melrotia.dbms.shard.msgs.ResponseWithResults;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * The client end of a connection to the shard server: hands each arriving message to the session
 * and keeps the results of requests still waiting for their response.
 */
public class ClientHandler
        extends IoHandlerAdapter {
    private static final Log logger = LogFactory.getLog(ClientHandler.class);

    private final Session                   session;
    /**
     * A concurrent map, because MINA I/O threads read it while request threads add and remove
     * entries.
     */
    private final Map<Long, RequestResults> pendingRequestResults = new MapMaker().makeMap();
    /**
     * Counted down by the first setConnectResponse; a later call replaces the stored response but
     * releases no one new.
     */
    private final CountDownLatch            connected             = new CountDownLatch(1);
    private volatile ConnectResponse        connectResponse       = null;

    ClientHandler(final Session session) {
        this.session = session;
    }

    public ClientContext getClientContext() {
        // Throws NullPointerException if called before a connect response has been set.
        return this.connectResponse.getClientContext();
    }

    public void setConnectResponse(final ConnectResponse connectResponse) {
        this.connectResponse = connectResponse;
        this.connected.countDown();
    }

    /**
     * Null if no connect response arrived within the time given.
     */
    ConnectResponse awaitConnectResponse(final long secs)
            throws InterruptedException {
        // The latch's boolean result is ignored: after a time-out the field is still null, which
        // the caller treats as a refusal.
        this.connected.await(secs, TimeUnit.SECONDS);
        return this.connectResponse;
    }

    void addPendingRequestResults(final RequestResults results) {
        this.pendingRequestResults.put(results.getRequestId(), results);
    }

    void removePendingRequestResults(final RequestResults results) {
        this.pendingRequestResults.remove(results.getRequestId());
    }

    public RequestResults findPendingRequestResults(final long requestId) {
        return this.pendingRequestResults.get(requestId);
    }

    public void reportResponse(final ResponseWithResults response) {
        logger.debug("Results complete for request " + response.getRequestId());
    }

    /**
     * The server sends a Throwable when a request fails outside its instances; it is logged.
     */
    @Override
    public void messageReceived(final IoSession ioSession, final Object message) {
        // Response is tested first, so a message that is both a Response and an AsyncMessage takes
        // only the Session path.
        if (message instanceof Response)
            ((Response) message).onClientArrival(this.session);
        else if (message instanceof AsyncMessage)
            ((AsyncMessage) message).onClientArrival(this, getClientContext());
        else
            logger.error("From shard server: " + message);
    }

    @Override
    public void exceptionCaught(final IoSession ioSession, final Throwable cause) {
        logger.error("On shard connection", cause);
    }
}
