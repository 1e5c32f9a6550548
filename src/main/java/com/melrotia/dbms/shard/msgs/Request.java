/*
 * Base of client requests. Each request gets its id from a JVM-wide counter when it is built, and
 * the id travels with the serialized request. On the server, setServerContext must run before
 * onServerArrival or sendToClient, because the handler and the IO session are transient and are
 * not sent. The server's client context replaces the one the client sent.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ClientContext;
import com.melrotia.dbms.shard.server.ServerHandler;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.core.session.IoSession;

/**
 * A message from a client that the server answers with one Response. The client numbers its
 * requests; the server sets its own context before onServerArrival.
 */
public abstract class Request
        implements Serializable {
    private static final long serialVersionUID = -1811541305227311040L;

    /**
     * Shared by every Request in the JVM, so ids are unique within that JVM and start at 1.
     */
    private static final AtomicLong requestIdCounter = new AtomicLong();

    /**
     * Assigned on the side that builds the request and serialized with it; the server keeps the
     * client's number.
     */
    private final long                requestId   = requestIdCounter.incrementAndGet();
    private ClientContext             clientContext;
    /**
     * These three transient fields are not serialized. After arrival they stay null and false
     * until setServerContext or setResponseSent runs.
     */
    private transient ServerHandler   serverHandler = null;
    private transient IoSession       ioSession     = null;
    private transient boolean         responseSent  = false;

    protected Request(final ClientContext clientContext) {
        this.clientContext = clientContext;
    }

    public abstract Class<? extends Response> getResponseClass();

    /**
     * Runs on the server; a non-null return is sent to the client.
     */
    public abstract Response onServerArrival();

    public long getRequestId() {
        return this.requestId;
    }

    public ClientContext getClientContext() {
        return this.clientContext;
    }

    public ServerHandler getServerHandler() {
        return this.serverHandler;
    }

    public IoSession getIoSession() {
        return this.ioSession;
    }

    /**
     * Replaces the client context that was deserialized with the server's own context for this
     * connection.
     */
    public void setServerContext(final ServerHandler serverHandler, final IoSession ioSession,
                                 final ClientContext clientContext) {
        this.serverHandler = serverHandler;
        this.ioSession = ioSession;
        this.clientContext = clientContext;
    }

    public boolean isResponseSent() {
        return this.responseSent;
    }

    public void setResponseSent(final boolean responseSent) {
        this.responseSent = responseSent;
    }

    /**
     * Needs setServerContext to have run first, since the server handler is null until then.
     */
    public void sendToClient(final Response response) {
        getServerHandler().writeResponse(this, response);
    }

    public void sendToClient(final AsyncMessage msg) {
        getServerHandler().writeAsyncMessage(this, msg);
    }
}
