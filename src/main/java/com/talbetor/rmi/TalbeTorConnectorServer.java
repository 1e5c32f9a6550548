/*
 * Extends the standard RMI connector server to count connected clients and report them to a
 * ClientConnector. Every opened, closed or failed connection is logged and reported to the
 * connector with an Event and the current count. The first client to connect turns the connector's
 * notification listeners on, and the last one to leave turns them off unless shutdown has begun.
 * setClientConnector must be called before any client connects, because the callbacks use the
 * connector without a null check. The inUse flag is read and set by ServerProvider, which hands a
 * cached server to one user at a time.
 */
package com.talbetor.rmi;

import com.talbetor.bridge.ClientConnector;
import com.talbetor.proxy.ProxyMBeanServer;
import com.melrotia.abob.common.ObjectBridgeException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.MBeanServer;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TalbeTorConnectorServer
    extends RMIConnectorServer
{
    /**
     * Kind of connection change passed to the ClientConnector.
     */
    public enum Event
    {
        Opened,
        Closed,
        Failed
    }

    private static final Log localLogger = LogFactory.getLog( TalbeTorConnectorServer.class );

    private final AtomicBoolean started = new AtomicBoolean( false );
    /**
     * Set by shutdown() so that closing the last connection afterwards leaves notifications as
     * they are.
     */
    private final AtomicBoolean shutdown = new AtomicBoolean( false );
    private final AtomicBoolean inUse = new AtomicBoolean( false );
    private final AtomicInteger clientCount = new AtomicInteger( 0 );
    private final MBeanServer mbeanServer;
    private Log remoteLogger = localLogger;
    private ClientConnector clientConnector = null;

    public TalbeTorConnectorServer( JMXServiceURL serviceUrl, Map<String, ?> env, MBeanServer mbeanServer ) throws IOException
    {
        super( serviceUrl, env, mbeanServer );
        // Kept here so getMBeanServer, and the cast in getProxyMBeanServer, return the server
        // passed in; the cast fails unless that server is a ProxyMBeanServer.
        this.mbeanServer = mbeanServer;
    }

    private Log getRemoteLogger() { return this.remoteLogger; }

    public void setRemoteLogger( final Log log ) { this.remoteLogger = log; }

    private AtomicInteger getClientCount() { return this.clientCount; }

    public void setInUse( final boolean inUse ) { this.inUse.set( inUse ); }

    public boolean isInUse() { return this.inUse.get(); }

    public ClientConnector getClientConnector() { return this.clientConnector; }

    @Override
    public MBeanServer getMBeanServer() { return this.mbeanServer; }

    public void setClientConnector( final ClientConnector clientConnector )
    {
        this.clientConnector = clientConnector;
    }

    public ProxyMBeanServer getProxyMBeanServer() { return (ProxyMBeanServer)getMBeanServer(); }

    public void shutdown() throws IOException
    {
        // Set before stop() so that connections closed while stopping do not turn notifications
        // off.
        shutdown.set( true );
        stop();
    }

    @Override
    public void start() throws IOException
    {
        // Locking on the flag makes concurrent or repeated starts run super.start() only once.
        synchronized( started )
        {
            if( !started.get() )
            {
                super.start();
                started.set( true );
            }
        }
    }

    @Override
    protected void connectionOpened( final String connectionId, final String message, final Object userData )
    {
        super.connectionOpened( connectionId, message, userData );
        getRemoteLogger().info( String.format( "ConnectorServer connection opened Id [%s] [%s]", connectionId, message ) );

        // For example, if two clients connect (count 1, then 2) and one leaves (1), only the first
        // open turned notifications on, and only a later close down to 0 will turn them off.
        final int count = getClientCount().incrementAndGet();
        getClientConnector().updateConnectorServerStatus( Event.Opened, connectionId, message, count );

        if( count == 1 )
        {
            try
            {
                getRemoteLogger().info( "Turning on notifications" );
                getClientConnector().updateNotificationListeners( false );
            }
            catch( ObjectBridgeException e )
            {
                // A failure here is only logged locally; the connection stays open.
                localLogger.error( "In TalbeTorConnectorServer.connectionOpened()", e );
            }
        }
    }

    @Override
    protected void connectionClosed( final String connectionId, final String message, final Object userData )
    {
        super.connectionClosed( connectionId, message, userData );
        getRemoteLogger().info( String.format( "ConnectorServer connection closed Id [%s] [%s]", connectionId, message ) );

        final int count = getClientCount().decrementAndGet();
        getClientConnector().updateConnectorServerStatus( Event.Closed, connectionId, message, count );

        //If no clients are left, turn off notifications
        if( count == 0 && !shutdown.get() )
        {
            try
            {
                getRemoteLogger().info( "Turning off notifications" );
                getClientConnector().updateNotificationListeners( true );
            }
            catch( ObjectBridgeException e )
            {
                localLogger.error( "In TalbeTorConnectorServer.connectionClosed()", e );
            }
        }
    }

    @Override
    protected void connectionFailed( final String connectionId, final String message, final Object userData )
    {
        super.connectionFailed( connectionId, message, userData );
        // Passes -1 as the count; a failure leaves clientCount unchanged.
        getClientConnector().updateConnectorServerStatus( Event.Failed, connectionId, message, -1 );
        getRemoteLogger().info( String.format( "Connection failed Id [%s] [%s]", connectionId, message ) );
    }
}
