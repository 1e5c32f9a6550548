/*
 * Connects to a server named by a URI over a Netty NIO socket whose pipeline encodes and decodes
 * Java objects and ends in an ABOBEndpointHandler; requests then go through the inherited
 * writeRequest on getChannelFuture().getChannel(). connect() blocks on the Netty connect future
 * and then on a latch that the pipeline's channelConnected releases, while awaitDisconnect()
 * blocks on a second latch released by channelDisconnected. Both latches are replaced on every
 * connect, with the connection flag as the lock for those swaps. disconnect() releases the
 * bootstrap's thread pools, so it is the last call on an instance.
 */
package com.melrotia.abob.client;

import com.melrotia.abob.common.ABOBEndPoint;
import com.melrotia.abob.common.ABOBEndpointHandler;
import com.melrotia.abob.common.AcceptedClassResolver;
import com.melrotia.abob.common.HandlerListener;
import com.melrotia.abob.common.ObjectBridgeException;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;

public class ABOBClient
        extends ABOBEndPoint {

    /**
     * Used when the server URI carries no port.
     */
    private static final int PORT_DEFAULT = 7003;

    /**
     * Replaced on each connect() and read only through the synchronized getters, so a thread gets
     * the latch currently installed.
     */
    private CountDownLatch connectedLatch = new CountDownLatch(1);
    private CountDownLatch closedLatch = new CountDownLatch(1);

    /**
     * Null until connect() runs; disconnect() reaches the channel through it.
     */
    private ChannelFuture channelFuture = null;

    /**
     * True between channelConnected and channelDisconnected; it is also the monitor for every
     * latch read and swap.
     */
    private final AtomicBoolean connectStatus = new AtomicBoolean(false);

    private final URI serverUrl;
    private final ClientBootstrap bootstrap;

    /**
     * Only builds and configures the bootstrap; no socket opens until connect(). timeoutMillis
     * becomes Netty's connectTimeoutMillis option, which bounds the attempt that connect() waits
     * on.
     */
    public ABOBClient(final URI serverUrl, final HandlerListener listener, final int timeoutMillis) {
        super(listener);

        this.serverUrl = serverUrl;

        // Create client Netty channel and bootstrap
        this.bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(),
                Executors.newCachedThreadPool()));

        // Setup socket channel pipeline factory
        this.getBootstrap()
                .setPipelineFactory(new ChannelPipelineFactory() {
                    // Called for each new channel, so every connection gets its own encoder,
                    // decoder and handler.
                    public ChannelPipeline getPipeline()
                            throws Exception {
                        return Channels.pipeline(new ObjectEncoder(),
                                new ObjectDecoder(new AcceptedClassResolver()),
                                // Tracks the connection state and releases the connect and close latches
                                new ABOBEndpointHandler(ABOBClient.this) {
                                    @Override
                                    public void channelConnected(final ChannelHandlerContext ctx,
                                                                 final ChannelStateEvent event) {
                                        // The flag is set before listeners run and the latch
                                        // released after super returns, so connect() comes back
                                        // only once isConnected() is true and listeners have been
                                        // told.
                                        ABOBClient.this.getConnectStatus().set(true);
                                        super.channelConnected(ctx, event);
                                        ABOBClient.this.getConnectedLatch().countDown();
                                    }

                                    @Override
                                    public void channelDisconnected(final ChannelHandlerContext ctx,
                                                                    final ChannelStateEvent event) {
                                        // The flag is cleared and awaitDisconnect() waiters are
                                        // released before super cancels pending requests and
                                        // notifies listeners, so a waiter may wake while that work
                                        // is still running.
                                        ABOBClient.this.getConnectStatus().set(false);
                                        ABOBClient.this.getClosedLatch().countDown();
                                        super.channelDisconnected(ctx, event);
                                    }
                                });
                    }
                });

        // Setup socket channel options
        this.getBootstrap().setOption("tcpNoDelay", true);
        this.getBootstrap().setOption("keepAlive", true);
        this.getBootstrap().setOption("reuseAddress", true);
        this.getBootstrap().setOption("connectTimeoutMillis", timeoutMillis);
    }

    public AtomicBoolean getConnectStatus() {
        return this.connectStatus;
    }

    public boolean isConnected() {
        return this.getConnectStatus().get();
    }

    private String getHost() {
        return this.getServerUrl().getHost();
    }

    private int getPort() {
        final int port = this.getServerUrl().getPort();
        // URI.getPort() gives -1 when no port is present, so a host-only URI maps to 7003, while
        // one ending in :9000 keeps 9000.
        return (port == -1) ? PORT_DEFAULT : port;
    }

    public ChannelFuture getChannelFuture() {
        return this.channelFuture;
    }

    public URI getServerUrl() {
        return this.serverUrl;
    }

    private ClientBootstrap getBootstrap() {
        return this.bootstrap;
    }

    private CountDownLatch getConnectedLatch() {
        synchronized (this.getConnectStatus()) {
            return this.connectedLatch;
        }
    }

    private CountDownLatch getClosedLatch() {
        synchronized (this.getConnectStatus()) {
            return this.closedLatch;
        }
    }

    /**
     * The old latch is counted down before being replaced so a thread still waiting on it is
     * released instead of blocking on a latch no event will reach.
     */
    private void resetConnectedLatch() {
        synchronized (this.getConnectStatus()) {
            if (this.connectedLatch.getCount() > 0)
                this.connectedLatch.countDown();
            this.connectedLatch = new CountDownLatch(1);
        }
    }

    private void resetClosedLatch() {
        synchronized (this.getConnectStatus()) {
            if (this.closedLatch.getCount() > 0)
                this.closedLatch.countDown();
            this.closedLatch = new CountDownLatch(1);
        }
    }

    public void connect()
            throws ObjectBridgeException {
        this.resetConnectedLatch();
        this.resetClosedLatch();

        // Start the connection attempt.
        this.channelFuture = this.getBootstrap().connect(new InetSocketAddress(this.getHost(), this.getPort()));
        // Wait until the connection attempt either succeeds or fails.
        this.getChannelFuture().awaitUninterruptibly();
        // A null cause message is replaced so the text never reads "Unable to connect [null]".
        if (!this.getChannelFuture().isSuccess()) {
            final String message = this.getChannelFuture().getCause().getMessage();
            final String reason = (message != null) ? message : "No error message";
            throw new ObjectBridgeException(String.format("Unable to connect [%s]", reason));
        }

        // The future completing does not by itself show that channelConnected has run; waiting on
        // the latch makes connect() return only after the flag is set. An interrupt becomes
        // ObjectBridgeException.
        try {
            // Wait until the client connects
            this.getConnectedLatch().await();
        }
        catch (final InterruptedException e) {
            throw new ObjectBridgeException("Interrupted waiting on connect to " + this.getServerUrl());
        }
    }

    /**
     * Returns once channelDisconnected fires or a later connect() resets the closed latch.
     */
    public void awaitDisconnect()
            throws ObjectBridgeException {
        try {
            this.getClosedLatch().await();
        }
        catch (final InterruptedException e) {
            throw new ObjectBridgeException("Interrupted waiting for disconnect from " + this.getServerUrl());
        }
    }

    /**
     * The channel is closed and its close awaited only while connected; the bootstrap's resources
     * are released in every case.
     */
    public void disconnect() {
        if (this.isConnected()) {
            this.getChannelFuture().getChannel().close();
            this.getChannelFuture().getChannel().getCloseFuture().awaitUninterruptibly();
        }
        this.getBootstrap().releaseExternalResources();
    }

}
