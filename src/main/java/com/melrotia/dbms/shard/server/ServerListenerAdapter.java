/*
 * Gives every ServerListener callback an empty body, so a listener can extend this class and
 * override only the events it needs. Being Serializable, a subclass can be serialized as long as
 * its own fields allow it.
 */
package com.melrotia.dbms.shard.server;

import com.melrotia.dbms.shard.msgs.AsyncMessage;
import com.melrotia.dbms.shard.msgs.Request;
import com.melrotia.dbms.shard.msgs.Response;

import java.io.Serializable;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class ServerListenerAdapter
        implements ServerListener, Serializable {

    private static final long serialVersionUID = -5859919491420148739L;

    @Override
    public void onServerStartup(ServerHandler serverHandler) {
    }

    @Override
    public void onServerShutdown(ServerHandler serverHandler) {
    }

    @Override
    public void onRequestReceived(ServerHandler serverHandler, IoSession ioSession, Request request) {
    }

    @Override
    public void onResponseSend(ServerHandler serverHandler, IoSession ioSession, Response response) {
    }
    
    @Override
    public void onAsyncMessage(ServerHandler serverHandler, IoSession ioSession, AsyncMessage asyncMessage) {
    }

    /**
     * ServerHandler configures only BOTH_IDLE, so that is the status seen here, after 60 seconds
     * with no reads or writes.
     */
    @Override
    public void onSessionIdle(final ServerHandler serverHandler, final IoSession session, final IdleStatus status) {
    }

    /**
     * An override receives message-handling failures as well as MINA exceptions that arrive before
     * the session closes; this adapter ignores both.
     */
    @Override
    public void onServerException(ServerHandler serverHandler, IoSession ioSession, Throwable e) {
    }

    @Override
    public void onExecutionException(ServerHandler serverHandler, IoSession ioSession, Throwable e) {
    }
}
