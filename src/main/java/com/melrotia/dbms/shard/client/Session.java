/*
 * Opens a MINA socket connection to the shard server and limits Java object serialization to the
 * accepted classes. It logs in by writing a ConnectRequest and waiting for the ConnectResponse
 * that ClientHandler records. execute registers each TransactionResults with the handler, sends
 * the TransactionRequest, and blocks until the results are marked complete or the timeout passes.
 * connect must succeed before execute, because ioSession is set only there; close ends both the
 * socket and the connector.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.config.DbmsServerConfig;
import com.melrotia.dbms.shard.common.ShardException;
import com.melrotia.dbms.shard.msgs.ConnectRequest;
import com.melrotia.dbms.shard.msgs.ConnectResponse;
import com.melrotia.dbms.shard.msgs.TransactionRequest;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * A client's connection to the shard server. Requests wait for their response.
 */
public class Session {

    /**
     * The same 60-second limit applies to the connect handshake and to each request's response.
     */
    private static final long RESPONSE_TIMEOUT_SECS = 60;

    private final NioSocketConnector connector     = new NioSocketConnector();
    private final ClientHandler      clientHandler = new ClientHandler(this);
    private IoSession                ioSession     = null;

    /**
     * Connects and waits for the server to accept the connection.
     */
    public static Session connect(final String host, final int port, final String username, final String password)
            throws InterruptedException {
        final Session session = new Session();
        final ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
        // MINA 2.2 deserializes only the classes accepted here. Failures on an instance come back
        // with the driver's exception classes (Derby, the only provider).
        codecFactory.accept(DbmsServerConfig.getShardAcceptedClasses());
        codecFactory.accept("org.apache.derby.*");
        session.connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codecFactory));
        session.connector.setHandler(session.getClientHandler());

        final ConnectResponse response;
        try {
            final ConnectFuture future = session.connector.connect(new InetSocketAddress(host, port));
            // awaitUninterruptibly waits for the connect attempt; if that attempt failed,
            // getSession throws and the catch below closes the session.
            session.ioSession = future.awaitUninterruptibly().getSession();
            session.ioSession.write(ConnectRequest.newConnectRequest(username, password));

            response = session.getClientHandler().awaitConnectResponse(RESPONSE_TIMEOUT_SECS);
        } catch (final Throwable e) {
            session.close();
            throw e;
        }
        // A null response means no ConnectResponse arrived within the 60 seconds.
        if (response == null || response.getStatus() != ConnectResponse.Status.Valid) {
            session.close();
            throw new ShardException("Connection to " + host + ":" + port + " refused");
        }
        return session;
    }

    private Session() {
    }

    public ClientHandler getClientHandler() {
        return this.clientHandler;
    }

    /**
     * Runs transaction on the instances strategy picks; each instance's results are in the return.
     */
    public TransactionResults execute(final TransactionStrategy strategy, final Transaction transaction)
            throws InterruptedException {
        final TransactionRequest request = TransactionRequest.newTransactionRequest(getClientHandler(), strategy,
                                                                                    transaction);
        final TransactionResults results = new TransactionResults(request);
        // The results are registered before the write, so a response that arrives at once still
        // finds them.
        getClientHandler().addPendingRequestResults(results);
        this.ioSession.write(request);
        if (!results.awaitCompletion(RESPONSE_TIMEOUT_SECS)) {
            // On time-out, the results are removed so late messages for this id find nothing; on
            // success, they stay registered until removeRequestResult is called.
            removeRequestResult(results);
            throw new ShardException("No response to request " + request.getRequestId());
        }
        return results;
    }

    public void removeRequestResult(final RequestResults results) {
        getClientHandler().removePendingRequestResults(results);
    }

    public void close() {
        // ioSession is null when connect failed before a socket session was obtained.
        if (this.ioSession != null)
            this.ioSession.closeNow();
        this.connector.dispose();
    }
}
