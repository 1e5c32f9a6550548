/*
 * Starts the shard server. The constructor registers every configured database instance and
 * instance group, checking each instance's connection, then builds a MINA NIO acceptor. Its filter
 * chain decodes serialized objects, logs traffic and passes messages to a thread pool before they
 * reach a ServerHandler. The calls go in this order: constructor, then start to bind a port, then
 * shutdown to unbind and dispose. Registered ServerListeners are told after binding and after
 * unbinding.
 */
package com.melrotia.dbms.shard.server;

import com.google.common.collect.Lists;
import com.melrotia.dbms.config.DbmsServerConfig;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.common.InstanceGroup;
import com.melrotia.dbms.shard.common.ShardException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.sql.SQLException;
import java.util.List;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.executor.OrderedThreadPoolExecutor;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class Server {

    /**
     * -1 until start supplies the port.
     */
    private int port = -1;

    /**
     * Static, so once it is set, later Server objects skip instance setup and use what is already
     * registered.
     */
    private static boolean initialized = false;

    private NioSocketAcceptor acceptor;

    private final List<ServerListener> serverListenerList = Lists.newArrayList();

    public Server()
            throws SQLException {
        initInstances();
        initAcceptor();
    }

    private synchronized void initInstances()
            throws SQLException {
        if (initialized)
            return;

        // Set before the loops, so a failure part way through is not repeated by a later
        // constructor.
        initialized = true;

        for (final String instanceName : DbmsServerConfig.getInstanceNameList()) {

            final String dbmshost = DbmsServerConfig.getInstanceHost(instanceName);
            final String dbmsname = DbmsServerConfig.getInstanceDatabase(instanceName);
            final String username = DbmsServerConfig.getInstanceUsername(instanceName);
            final String password = DbmsServerConfig.getInstancePassword(instanceName);
            final int poolsize = DbmsServerConfig.getInstancePoolSize(instanceName);

            final Instance instance =
                    Instance.addInstance(Instance.newInstance(instanceName, dbmshost, dbmsname, username, password, poolsize));

            // Each instance also gets a one-member group under its own name.
            final InstanceGroup instanceGroup = Instance.addInstanceGroup(InstanceGroup.newInstanceGroup(instanceName));
            instanceGroup.addInstance(instance);

            // Validate the connection to each instance up front
            Session.validateConnection(instance);
        }

        // Setup instance groups
        for (final String groupName : DbmsServerConfig.getInstanceGroupNameList()) {

            final InstanceGroup instanceGroup =
                    Instance.addInstanceGroup(InstanceGroup.newInstanceGroup(groupName));

            // Groups name instances by name, and getInstance looks them up among those registered
            // in the first loop.
            for (final String instanceName : DbmsServerConfig.getInstanceGroupList(groupName)) {
                instanceGroup.addInstance(Instance.getInstance(instanceName));
            }

            // An empty group stops startup with ShardException; instances and groups registered
            // before this point stay registered.
            if (instanceGroup.getInstances().size() == 0)
                throw new ShardException("No instances defined for instance group " + groupName);
        }

    }

    private void initAcceptor() {
        this.setAcceptor(new NioSocketAcceptor());

        final DefaultIoFilterChainBuilder chain = getAcceptor().getFilterChain();
        // MINA 2.2 deserializes only the classes accepted here.
        final ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
        // The accepted list comes from configuration, so every message class the server must
        // decode has to be listed there.
        codecFactory.accept(DbmsServerConfig.getShardAcceptedClasses());
        chain.addLast("codec",
                      new ProtocolCodecFilter(codecFactory));
        chain.addLast("logger", new LoggingFilter());
        // An OrderedThreadPoolExecutor with 10 threads keeps each session's messages in order
        // while different sessions are handled in parallel.
        chain.addLast("executor", new ExecutorFilter(new OrderedThreadPoolExecutor(10)));

        // The handler keeps this Server so it can reach the listener list.
        getAcceptor().setHandler(ServerHandler.newServerHandler(this));
    }

    private NioSocketAcceptor getAcceptor() {
        return this.acceptor;
    }

    private void setAcceptor(final NioSocketAcceptor acceptor) {
        this.acceptor = acceptor;
    }

    public int getPort() {
        return this.port;
    }

    public void start(final int port)
            throws IOException {
        this.port = port;
        // Binding comes first, so onServerStartup runs when the server already accepts
        // connections.
        getAcceptor().bind(new InetSocketAddress(getPort()));

        for (final ServerListener serverListener : getServerListenerList()) {
            // The cast holds because initAcceptor installed a ServerHandler.
            serverListener.onServerStartup((ServerHandler) getAcceptor().getHandler());
        }
    }

    public void shutdown()
            throws IOException {
        // Rebuilds the address from the port stored by start, so start must have run first.
        getAcceptor().unbind(new InetSocketAddress(getPort()));

        for (final ServerListener serverListener : getServerListenerList()) {
            serverListener.onServerShutdown((ServerHandler) getAcceptor().getHandler());
        }
        // Listeners run after unbinding but before dispose releases the acceptor.
        getAcceptor().dispose();
    }

    public void addServerListener(final ServerListener serverListener) {
        getServerListenerList().add(serverListener);
    }

    /**
     * Returns the live list, so changes made through it alter which listeners are notified.
     */
    public List<ServerListener> getServerListenerList() {
        return serverListenerList;
    }

}
