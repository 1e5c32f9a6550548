/*
 * Runs an interactive DSL shell in the same process as the server bridge. main applies the
 * command-line options to static fields, loads groups and users from the DBMS, starts the bridge
 * on the configured port, then logs in and runs the shell until it returns and the JVM exits. The
 * option actions write isMultiLine, username and password, and main reads them only after
 * processArgs. The constructor logs in through the bridge's user admin and gives the resulting
 * session context to DslCommandLine. TalbeTorServer.startUp also builds this class when the server
 * was given credentials.
 */
package com.talbetor;

import com.google.common.collect.Lists;
import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.jmx.UserServerSessionContext;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.DslCommandLine;
import com.melrotia.polydsl.stmt.HistoryStatement;
import com.melrotia.util.Utils;
import com.melrotia.util.VersionInfo;
import com.melrotia.util.args.CommandLineOption;
import com.melrotia.util.args.CommandLineOptions;
import com.melrotia.util.args.CommandLineOptionsWithProperties;

import java.io.PrintWriter;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TalbeTorCommandLine extends DslCommandLine {

	private static final Log logger = LogFactory.getLog( TalbeTorCommandLine.class );
	/**
	 * No autoflush is set, so the usage and version actions flush by hand before System.exit
	 * discards anything still buffered.
	 */
	protected static final PrintWriter console = new PrintWriter( System.out );

	/**
	 * These are static because the anonymous option actions inside static main write them. They
	 * keep false and null when their option is absent.
	 */
	private static boolean isMultiLine = false;
	private static String username;
	private static String password;

	public static void main( final String[] argv ) throws StatementException {

		final CommandLineOptions opts = new CommandLineOptionsWithProperties( TalbeTorCommandLine.class, argv );

		opts.addCommandLineOption( new CommandLineOption( new String[]{ "--multiline", "-ml" }, false, 0, true, new CommandLineOption.Action() {
			@Override
			public void assignArg( final Object obj ) { isMultiLine = true; }
		} ),

		                           new CommandLineOption( new String[]{ "--username", "-u" }, false, 1, true, new CommandLineOption.Action() {
			                           @Override
			                           public void assignArg( final Object obj ) { username = (String)obj; }
		                           } ),

		                           new CommandLineOption( new String[]{ "--password", "-p" }, false, 1, true, new CommandLineOption.Action() {
			                           @Override
			                           public void assignArg( final Object obj ) { password = (String)obj; }
		                           } ),

		                           new CommandLineOption( "--usage", false, 0, false, new CommandLineOption.Action() {
			                           @Override
			                           public void assignArg( final Object obj ) {
				                           // Prints help and exits with status 1 from inside
				                           // option processing, so no DBMS or bridge work starts.
				                           console.println( "Usage: java " + opts.getShellClass().getName() + " [-options]" );
				                           console.println( "where options include:" );
				                           console.println( "\t--usage                  print this message" );
				                           console.println( "\t-c,--config    filename  properties file" );
				                           console.println( "\t-v,--version             print version info and exit" );
				                           console.println( "\t-ml,--multiline          supports mutiline input" );
				                           console.println( "\t-u,--username  value     username value" );
				                           console.println( "\t-p,--password  value     password value" );
				                           console.flush();
				                           System.exit( 1 );
			                           }
		                           } ),

		                           new CommandLineOption( new String[]{ "--version", "-v" }, false, 0, false, new CommandLineOption.Action() {
			                           @Override
			                           public void assignArg( final Object arg ) {
				                           // The version action also exits with status 1, the same
				                           // as usage.
				                           console.println( "TalbeTor version: " + VersionInfo.getVersion() );
				                           console.flush();
				                           System.exit( 1 );
			                           }
		                           } ) );

		// The option actions have filled the static fields only once this call returns.
		opts.processArgs();
		// Groups and users are loaded before the bridge starts and before the login in the
		// constructor, which goes through the same user admin.
		TalbeTorServer.getSingleton().initFromDbms();

		// The port from TalbeTorConfig has to be set before start, which opens the bridge on it.
		ServerBridgeConnection.getSingleton().setPort( TalbeTorConfig.getServerPort() );
		ServerBridgeConnection.getSingleton().start();

		try {
			TalbeTorCommandLine commandLine = new TalbeTorCommandLine( isMultiLine, username, password );
			commandLine.run();
		} catch ( StatementException e ) {
			// A failed login ends the JVM, which the bridge server's threads would keep running.
			logger.error( e.getMessage() );
			System.exit( 1 );
		}
		// A normal end of the shell exits with status 0, compared with 1 for a failed login.
		System.exit( 0 );
	}


	/**
	 * Java requires the super call first. The login runs, and its session context becomes the user
	 * context under the shell name "TalbeTor", before the username and password checks below.
	 */
	public TalbeTorCommandLine( boolean isMultiLine, String username, String password ) throws StatementException {
		super( ServerBridgeConnection.getSingleton()
			       .getUserAdmin().commandLineLogin( username, password )
			       .getUserSessionContext(), "TalbeTor", isMultiLine, true );
		Utils.checkNotNullOrEmpty( username, "Username" );
		Utils.checkNotNullOrEmpty( password, "Password" );
	}

	@Override
	protected List<List<String>> getCompletions() {
		final List<List<String>> vals = Lists.newArrayList();
		vals.add( HistoryStatement.getCompletions() );
		return vals;
	}

	/**
	 * Narrows the context that the constructor handed to the superclass. A context of another type
	 * would throw ClassCastException.
	 */
	public UserServerSessionContext getSessionContext() { return (UserServerSessionContext)super.getUserContext(); }
}
