/*
 * Supplies TalbeTor connector servers to the JMX remote API and keeps one per service URL.
 * JMXConnectorServerFactory finds this class through the protocol provider package setting, so
 * newJMXConnectorServer acts as the factory's callback and always builds a
 * TalbeTorConnectorServer. getConnectorServer is the entry point: it returns the cached server for
 * a URL if that server is not in use. Otherwise it creates an RMI registry on the client
 * connector's port, builds a server over a ProxyMBeanServer for that connector and caches it.
 * Every server it returns is marked in use.
 */
package com.talbetor.rmi;

import com.google.common.collect.Maps;
import com.talbetor.bridge.ClientConnector;
import com.talbetor.bridge.RegistryManager;
import com.talbetor.proxy.ProxyMBeanServer;
import com.melrotia.util.Utils;

import java.io.IOException;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXConnectorServerProvider;
import javax.management.remote.JMXServiceURL;

public class ServerProvider
    implements JMXConnectorServerProvider
{
    private static final String JMX_PROTOCOL = "rmi";
    /**
     * Strips .rmi from this class's package, so com.talbetor.rmi becomes com.talbetor; the JMX
     * factory appends the protocol and ServerProvider to it, which leads back to this class.
     */
    private static final String BASE_PACKAGE_NAME = ServerProvider.class.getPackage().getName().replace( ".rmi", "" );
    private static final RegistryManager REGISTRY_MANAGER = new RegistryManager();

    /**
     * Shared across all callers and never emptied here, so servers stay cached after they go out
     * of use.
     */
    private static final Map<JMXServiceURL, TalbeTorConnectorServer> connectorServerMap = Maps.newConcurrentMap();

    @Override
    public TalbeTorConnectorServer newJMXConnectorServer( final JMXServiceURL serviceUrl,
                                                         final Map<String, ?> env,
                                                         final MBeanServer mBeanServer )
        throws IOException
    {
        return new TalbeTorConnectorServer( serviceUrl, env, mBeanServer );
    }

    private static Map<JMXServiceURL, TalbeTorConnectorServer> getConnectorServerMap()
    {
        return connectorServerMap;
    }

    public static TalbeTorConnectorServer getConnectorServer( final ClientConnector clientConnector,
                                                             final JMXServiceURL serviceUrl,
                                                             final long checkPeriod ) throws IOException
    {
        // Locks the whole lookup-or-create, so two callers for the same URL cannot both create a
        // registry and a server.
        synchronized( getConnectorServerMap() )
        {
            if( getConnectorServerMap().containsKey( serviceUrl ) )
            {
                final TalbeTorConnectorServer server = getConnectorServerMap().get( serviceUrl );
                // A cached server goes to only one user at a time; a second request while it is in
                // use fails.
                if( server.isInUse() )
                    throw new IOException( "Client connector already running for: " + serviceUrl );
                server.setInUse( true );
                return server;
            }

            try
            {
                REGISTRY_MANAGER.createRegistry( clientConnector.getPort() );
            }
            catch( IOException e )
            {
                throw new IOException( String.format( "Unable to bind to port %d for %s [%s]",
                                                      clientConnector.getPort(),
                                                      Utils.quote( clientConnector.getMBeanServerName() ),
                                                      e.getMessage() ) );
            }

            final Map<String, String> env = Maps.newHashMap();
            env.put( JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, ServerProvider.BASE_PACKAGE_NAME );
            env.put( "com.sun.management.jmxremote.authenticate", "false" );
            env.put( "com.sun.management.jmxremote.ssl", "false" );
            env.put( "jmx.remote.x.server.connection.timeout", "" + checkPeriod );

            final MBeanServer mbs = new ProxyMBeanServer( clientConnector );
            // The URL's protocol selects the provider; for an rmi URL the package set above routes
            // this to newJMXConnectorServer, which is why the cast below holds.
            final JMXConnectorServer jmxServer = JMXConnectorServerFactory.newJMXConnectorServer( serviceUrl, env, mbs );
            final TalbeTorConnectorServer talbeTorServer = (TalbeTorConnectorServer)jmxServer;
            talbeTorServer.setInUse( true );
            getConnectorServerMap().put( serviceUrl, talbeTorServer );
            return talbeTorServer;
        }
    }
}
