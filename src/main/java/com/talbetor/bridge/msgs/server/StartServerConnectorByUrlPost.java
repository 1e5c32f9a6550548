/*
 * Handles a client-side request to start a server connector addressed by a JMX URL.
 * executePostOnClient builds a ServerConnector from the session data this post carries and
 * registers it on the client connection. It then submits an
 * AuthenticateServerConnectorByUrlRequest carrying the URL and the connector's dynamic flag, and
 * the server answers by creating the MBeanServer for that URL.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.ServerConnector;
import com.talbetor.bridge.msgs.serverconnector.AuthenticateServerConnectorByUrlRequest;
import com.talbetor.shellobjects.GenericSession;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.ObjectBridgeException;

public final class StartServerConnectorByUrlPost extends StartGenericConnectorPost implements GenericPost {

	private static final long serialVersionUID = 873395454740308755L;

	/**
	 * Sent unchanged to the server, where it both creates the MBeanServer and is the value the
	 * session auth token is validated against.
	 */
	private final String url;

	public StartServerConnectorByUrlPost(final GenericSession session,
										 final String url,
										 final long checkPeriod,
										 final boolean dynamicConnector) {
		super(session, null, checkPeriod, dynamicConnector);
		this.url = url;
	}

	public void executePostOnClient(final ClientBridgeConnection clientConnection,
									final GenericConnector connector,
									final JmxConnectionContext context)
			throws ObjectBridgeException {
		final ServerConnector serverConnector =
				new ServerConnector(this.getClientName(),
									this.getClientSessionName(),
									this.getClientSessionAuthToken(),
									this.getMBeanServerName(),
									this.getCheckPeriod(),
									this.isDynamicConnector());

		// Add connector before waiting for authentication response
		clientConnection.addConnector(serverConnector);
		// Unlike the pid request, this one forwards the connector's own dynamic flag.
		serverConnector
				.submit(this,
						new AuthenticateServerConnectorByUrlRequest(serverConnector.getBridgeVersion(),
								serverConnector.getClientSideClientId(),
								serverConnector.getClientName(),
								serverConnector.getGroupName(),
								serverConnector.getAuthToken(),
								serverConnector.getMBeanServerName(),
								this.url,
								serverConnector.isDynamicConnector()));
	}
}
