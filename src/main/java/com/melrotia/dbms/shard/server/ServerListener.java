/*
 * Callbacks that let outside code observe the shard server's lifecycle, each request received,
 * responses and asynchronous messages sent, idle sessions and exceptions. Server and ServerHandler
 * call registered listeners in the order they were added.
 */
package com.melrotia.dbms.shard.server;

import com.melrotia.dbms.shard.msgs.AsyncMessage;
import com.melrotia.dbms.shard.msgs.Request;
import com.melrotia.dbms.shard.msgs.Response;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public interface ServerListener {

    public void onServerStartup(ServerHandler serverHandler);

    public void onServerShutdown(ServerHandler serverHandler);

    public void onRequestReceived(ServerHandler serverHandler, IoSession ioSession, Request request);

    /**
     * Called after the write is queued, and only for the first response to a request.
     */
    public void onResponseSend(ServerHandler serverHandler, IoSession ioSession, Response response);
    
    /**
     * Called before the message is written, and not at all once the request's response has gone
     * out.
     */
    public void onAsyncMessage(ServerHandler serverHandler, IoSession ioSession, AsyncMessage asyncMessage);

    public void onSessionIdle(ServerHandler serverHandler, IoSession session, IdleStatus status);

    /**
     * Called both for errors caught while handling a message, before the error is written back,
     * and from exceptionCaught, before the session closes.
     */
    public void onServerException(ServerHandler serverHandler, IoSession ioSession, Throwable e);

    public void onExecutionException(ServerHandler serverHandler, IoSession ioSession, Throwable e);
}
