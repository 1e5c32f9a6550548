/*
 * Connects a client to the bridge server using four values: group name, client name, auth token
 * and server URL. It can run as a normal entry point or as a Java agent before the host
 * application's main. Both paths turn the URL string into a URI through Utils.getUrl, build a
 * ClientBridgeConnection and call connect. Any other number of values only prints a usage line.
 */
package com.talbetor;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.talbetor.bridge.ClientBridgeConnection;
import com.melrotia.util.Utils;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.List;

public class TalbeTor {

	public static void main( String[] args ) throws MalformedURLException {

		// Exactly four arguments are needed; three or five connect nothing and only print the
		// usage line.
		if ( args != null && args.length == 4 ) {
			String groupName = args[ 0 ];
			String clientName = args[ 1 ];
			String authToken = args[ 2 ];
			URI serverUrl = Utils.getUrl( args[ 3 ] );

			ClientBridgeConnection clientConnection = new ClientBridgeConnection( groupName, clientName, authToken, serverUrl );
			clientConnection.connect();
		}
		else {
			System.out.printf( "Usage: %s groupName configName authToken url\n", TalbeTor.class.getSimpleName() );
		}
	}

	static public void premain( String argstr ) throws MalformedURLException {
		System.out.printf( "Method premain invoked with args: %s\n", argstr );

		List<String> argList = null;
		// A null argstr leaves argList null, which falls through to the usage message.
		if ( argstr != null ) {
			argList = Lists.newArrayList( Splitter.on( ' ' )
				                              .omitEmptyStrings()
				                              .trimResults()
			                              .split( argstr ) );
		}

		if ( argList != null && argList.size() == 4 ) {
			String[] args = argList.toArray( new String[ argList.size() ] );
			String groupName = args[ 0 ];
			String clientName = args[ 1 ];
			String authToken = args[ 2 ];
			String url = args[ 3 ];

			URI serverUrl = Utils.getUrl( url );
			ClientBridgeConnection clientConnection = new ClientBridgeConnection( groupName, clientName, authToken, serverUrl );
			clientConnection.connect();
		}
		else {

			final String msg = "-javaagent:target/TalbeTor-1.0-jar-with-dependencies.jar=\"groupName configName authToken url\"";
			System.out.println( "Usage: " + msg );
		}
	}
}
