/*
 * Netty 3 server endpoint that accepts TCP connections on a fixed port and exchanges Java objects
 * over them. start installs a pipeline factory that gives each connection an object encoder, a
 * decoder whose accepted classes come from AcceptedClassResolver, and an endpoint handler bound to
 * this server, then binds the port. stop tears down the bound channel and releases the thread
 * pools. start must run before stop, because stop uses the channel that start stores.
 */
package com.melrotia.abob.server;

import com.melrotia.abob.common.ABOBEndPoint;
import com.melrotia.abob.common.ABOBEndpointHandler;
import com.melrotia.abob.common.AcceptedClassResolver;
import com.melrotia.abob.common.HandlerListener;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;

@SuppressWarnings("ALL")
public class ABOBServer
        extends ABOBEndPoint {
    private Channel channel = null;
    private final int port;

    private final ServerBootstrap bootstrap;

    public ABOBServer(final int port, final HandlerListener listener) {
        super(listener);
        this.port = port;
        // Two cached pools, one for accepting connections and one for channel I/O;
        // releaseExternalResources in stop shuts both down.
        this.bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(),
                                                                               Executors.newCachedThreadPool()));
    }

    public ServerBootstrap getBootstrap() {
        return this.bootstrap;
    }

    public int getPort() {
        return this.port;
    }

    public Channel getChannel() {
        return this.channel;
    }

    public void start() {
        // Set up the event pipeline factory.
        getBootstrap().setPipelineFactory(new ChannelPipelineFactory() {
            public ChannelPipeline getPipeline()
                    throws Exception {
                return Channels.pipeline(new ObjectEncoder(),
                                         new ObjectDecoder(new AcceptedClassResolver()),
                                         new ABOBEndpointHandler(ABOBServer.this) {});
            }
        });

        // Bind and start to accept incoming connections.
        this.channel = getBootstrap().bind(new InetSocketAddress(getPort()));
    }

    /**
     * Requires start to have run, since the channel is null before then; the channel is closed
     * before the executors are released.
     */
    public void stop() {
        getChannel().disconnect();
        getChannel().unbind();
        getChannel().close();
        getBootstrap().releaseExternalResources();
    }
}
