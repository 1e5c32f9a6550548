/*
 * Runs the server as a single shared service object. main applies options that enable the SSH,
 * IMAP and XMPP shells and set optional console credentials, stores them on the singleton and
 * starts it. startUp connects the admin XMPP connection, loads groups and users from the DBMS and
 * starts the bridge. It then optionally starts a command-line session and creates all three shell
 * MBeans, starting only the enabled ones. shutDown closes any remote JMX connection, stops the
 * bridge, unregisters the admin MBeans and releases each group's system MBeanServer. The
 * startFailed flag carries startUp's outcome into the exit status chosen by shutDown.
 */
package com.talbetor;

import com.google.common.base.Strings;
import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.jmx.LocalPlatformConnection;
import com.talbetor.jmx.RemoteConnection;
import com.talbetor.shell.ImapShell;
import com.talbetor.shell.SshShell;
import com.talbetor.shell.XmppShell;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.UserAdmin;
import com.talbetor.shellobjects.UserGroup;
import com.talbetor.shellobjects.UserGroupAdmin;
import com.melrotia.dbms.config.DbmsServerConfig;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.DslShellMXBean;
import com.melrotia.polydsl.shell.DslThreadService;
import com.melrotia.util.VersionInfo;
import com.melrotia.util.args.CommandLineOption;
import com.melrotia.util.args.CommandLineOptionsWithProperties;

import java.io.PrintWriter;
import java.sql.SQLException;

import javax.management.MBeanServerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jivesoftware.smack.Roster;

public class TalbeTorServer extends DslThreadService {

	private static final Log logger = LogFactory.getLog( TalbeTorServer.class );
	private static final PrintWriter console = new PrintWriter( System.out );

	/**
	 * Built eagerly when the class loads. The private constructor keeps it the only instance, so
	 * main, startUp and TalbeTorCommandLine all work on this same object.
	 */
	private static final TalbeTorServer singleton = new TalbeTorServer();

	private RemoteConnection remoteConnection = null;

	/**
	 * Set when startUp catches any Throwable; shutDown turns it into exit status 1.
	 */
	private boolean startFailed = false;

	/**
	 * Taken when the singleton is constructed at class initialisation, not when start is called.
	 */
	private long startTime = System.currentTimeMillis();

	public static void main( final String[] argv ) throws SQLException, InterruptedException {

		CommandLineOptionsWithProperties options = new CommandLineOptionsWithProperties( TalbeTorServer.class, argv );
		// The anonymous option actions capture this local and set the enable flags and credentials
		// on the singleton.
		TalbeTorServer server = TalbeTorServer.getSingleton();

		options
			.addCommandLineOption(
				new CommandLineOption( "-ssh", false, 0, true, new CommandLineOption.Action() {
					@Override
					public void assignArg( final Object obj ) { server.setSshEnabled( true ); }
				} ),

				new CommandLineOption( "-imap", false, 0, true, new CommandLineOption.Action() {
					@Override
					public void assignArg( final Object obj ) { server.setImapEnabled( true ); }
				} ),

				new CommandLineOption( "-xmpp", false, 0, true, new CommandLineOption.Action() {
					@Override
					public void assignArg( final Object obj ) { server.setXmppEnabled( true ); }
				} ),

				new CommandLineOption( new String[]{ "--username", "-u" }, false, 1, true, new CommandLineOption.Action() {
					@Override
					public void assignArg( final Object obj ) { server.setUsername( (String)obj ); }
				} ),

				new CommandLineOption( new String[]{ "--password", "-p" }, false, 1, true, new CommandLineOption.Action() {
					@Override
					public void assignArg( final Object obj ) { server.setPassword( (String)obj ); }
				} ),

				new CommandLineOption( "--usage", false, 0, false, new CommandLineOption.Action() {
					@Override
					public void assignArg( final Object obj ) {
						console.println( "Usage: java " + options.getShellClass().getName() + " [-options]" );
						console.println( "where options include:" );
						console.println( "\t--usage                  print this message" );
						console.println( "\t-c,--config   <filename> properties file" );
						console.println( "\t-v,--version             print version info and exit" );
						console.println( "\t-ssh                     starts ssh shell" );
						console.println( "\t-xmpp                    starts xmpp shell" );
						console.println( "\t-imap                    starts imap shell" );
						console.println( "\t-u,--username <value>    username value" );
						console.println( "\t-p,--password <value>    password value" );
						console.flush();
						System.exit( 1 );
					}
				} ),

				new CommandLineOption( new String[]{ "--version", "-v" }, false, 0, false, new CommandLineOption.Action() {
					@Override
					public void assignArg( final Object obj ) {
						console.println( "TalbeTor version: " + VersionInfo.getVersion() );
						console.flush();
						System.exit( 1 );
					}
				} ) )
			.processArgs();

		// The options are stored before start because startUp passes them to SshShell.
		server.setOptions( options ).start();
	}

	private TalbeTorServer() {
	}

	public static TalbeTorServer getSingleton() { return singleton; }

	private RemoteConnection getRemoteConnection() { return this.remoteConnection; }

	private void setRemoteConnection( final RemoteConnection remoteConnection ) { this.remoteConnection = remoteConnection; }

	public long getStartTime() {
		return this.startTime;
	}

	/**
	 * Sets the default DBMS session provider class from config, then loads groups before users. A
	 * SQLException from choosing the provider is rethrown as StatementException. This is called
	 * both by startUp and by TalbeTorCommandLine.main.
	 */
	public void initFromDbms() throws StatementException {

		final String sessionSource = DbmsServerConfig.getDefaultSessionSourceClassName();
		try {
			SessionPoolProvider.setDefaultSessionProviderClassName( sessionSource );
		} catch ( SQLException e ) {
			throw new StatementException( e );
		}

		logger.info( "Started retrieving objects." );

		final ServerBridgeConnection serverConnection = ServerBridgeConnection.getSingleton();
		serverConnection.getUserGroupAdmin().initFromDbms();
		serverConnection.getUserAdmin().initFromDbms();

		// Listeners on local servers are restored once the users, whose MBeans they may watch, are loaded.
		for ( final UserGroup userGroup : serverConnection.getUserGroupAdmin().getNameMapValues() )
			for ( final MBeanServer mbeanServer : userGroup.getGroupSessionContext().getMBeanServerAdmin().getNameMapValues() )
				if ( mbeanServer.getJmxConnection() instanceof LocalPlatformConnection )
					mbeanServer.initMBeanListenersFromDbms();

		logger.info( "Finished retrieving objects." );
	}

	@Override
	protected void startUp() {
		logger.info( "Starting services." );

		final TalbeTorServer talbeTorServer = getSingleton();

		final ServerBridgeConnection serverConnection = ServerBridgeConnection.getSingleton();
		final UserGroupAdmin userGroupAdmin = serverConnection.getUserGroupAdmin();
		final UserAdmin userAdmin = serverConnection.getUserAdmin();

		try {
			// The admin XMPP connection rejects all roster subscription requests. It connects
			// first, so if it fails, DBMS loading, the bridge and every shell are skipped.
			serverConnection.getAdminXmppConnection().connect( Roster.SubscriptionMode.reject_all );

			talbeTorServer.initFromDbms();

			serverConnection.setPort( TalbeTorConfig.getServerPort() );
			serverConnection.start();

			// Both values must be non-empty: with only -u given, no command line is added to the
			// service list.
			if ( !Strings.isNullOrEmpty( getUsername() ) && !Strings.isNullOrEmpty( getPassword() ) ) {
				final TalbeTorCommandLine cli = new TalbeTorCommandLine( false, getUsername(), getPassword() );
				getServiceList().add( cli );
				cli.start();
			}

			// All three shell MBeans are added to the MBean list whether or not their shell is
			// enabled, and only the enabled ones are started. An exception from an earlier shell
			// leaves the later ones unadded.
			final DslShellMXBean sshMBean = SshShell.getShellMBean( getOptions() );
			getMBeanList().add( sshMBean );
			if ( talbeTorServer.isSshEnabled() )
				sshMBean.start();

			final DslShellMXBean imapMBean = ImapShell.getShellMBean();
			getMBeanList().add( imapMBean );
			if ( talbeTorServer.isImapEnabled() )
				imapMBean.start();

			final DslShellMXBean xmppMBean = XmppShell.getShellMBean();
			getMBeanList().add( xmppMBean );
			if ( talbeTorServer.isXmppEnabled() )
				xmppMBean.start();

		} catch ( Throwable e ) {

			logger.error( e );
			e.printStackTrace();
			startFailed = true;
			getShutdownLatch().countDown();
		}

		userGroupAdmin.getUserGroupAdminMBean().register( serverConnection.getPlatformMBeanServer() );
		userAdmin.getUserAdminMBean().register( serverConnection.getPlatformMBeanServer() );
	}

	@Override
	protected void shutDown() throws Exception {
		super.shutDown();

		final ServerBridgeConnection serverConnection = ServerBridgeConnection.getSingleton();
		final UserGroupAdmin userGroupAdmin = serverConnection.getUserGroupAdmin();
		final UserAdmin userAdmin = serverConnection.getUserAdmin();

		if ( getRemoteConnection() != null )
			getRemoteConnection().closeJmxConnection();

		serverConnection.stop();

		userGroupAdmin.getUserGroupAdminMBean().unregister( serverConnection.getPlatformMBeanServer() );
		userAdmin.getUserAdminMBean().unregister( serverConnection.getPlatformMBeanServer() );

		// Each group's system MBeanServer is released separately. A failure for one group is
		// logged and the loop goes on to the next.
		for ( final UserGroup userGroup : userGroupAdmin.getNameMapValues() ) {
			logger.info( "Releasing System MBeanServer for " + userGroup );
			try {
				MBeanServerFactory.releaseMBeanServer( userGroup.getJmxSystemMBeanServer() );
			} catch ( Throwable e ) {
				logger.error( e );
			}
		}

		logger.info( "All services shut down." );
		// The process exits with status 0 after a normal shutdown, and 1 after a failed startup.
		System.exit( startFailed ? 1 : 0 );
	}
}
