/*
 * Authenticates a connector against a user group's client or server session configs and, on
 * success, creates a fresh session for it. The group is looked up first. The config name and auth
 * token must then be accepted by at least one of the group's two config admins. After that, a
 * ClientSession is built if the client admin holds the config, and a ServerSession otherwise. The
 * new session becomes the request's connector context and is returned inside a successful
 * AuthenticateResponse. Every failure surfaces as RequestException for the base class to convert.
 */
package com.talbetor.bridge.msgs.commonconnector;

import com.talbetor.bridge.RequestException;
import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.shellobjects.ClientSession;
import com.talbetor.shellobjects.ClientSessionConfig;
import com.talbetor.shellobjects.ClientSessionConfigAdmin;
import com.talbetor.shellobjects.GenericConnectorContext;
import com.talbetor.shellobjects.GenericSession;
import com.talbetor.shellobjects.ServerSession;
import com.talbetor.shellobjects.ServerSessionConfig;
import com.talbetor.shellobjects.ServerSessionConfigAdmin;
import com.talbetor.shellobjects.UserGroup;
import com.talbetor.shellobjects.UserGroupAdmin;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.MessageEvent;

public final class AuthenticateSessionRequest extends AuthenticateRequest {

	private static final long serialVersionUID = 5999691101403611620L;
	private static final Log logger = LogFactory.getLog(AuthenticateSessionRequest.class);

	/**
	 * Shared by all instances and incremented once per generated session name.
	 */
	private static final AtomicLong counter = new AtomicLong(0);
	private static final Random random = new SecureRandom();

	/**
	 * Evaluated when the request object is constructed and passed to every session this request
	 * creates.
	 */
	private final String hostName = Utils.getHostName();

	public AuthenticateSessionRequest(final String bridgeVersion,
			final long clientSideClientId,
			final String configName,
			final String groupName,
			final String authToken) {
		// groupName goes into the client-name slot and configName into the client-session-name
		// slot, with no MBean server name and dynamic set to false.
		super(bridgeVersion, clientSideClientId, groupName, configName, authToken, null, false);
	}

	@Override
	public GenericConnectorContext lookupConnectorContext() throws RequestException {
		// Do not look it up
		setConnectorContext(null);
		return null;
	}

	private static String getNextSessionName() {
		// Joins the absolute value of a random long and the counter as decimal digits; for
		// example, random 4821 and counter 7 give "48217".
		return "" + Math.abs(random.nextLong()) + "" + counter.incrementAndGet();
	}

	@Override
	public AuthenticateResponse authenticateOnServer(final ServerBridgeConnection serverConnection,
			final GenericSession nullValue,
			final MessageEvent messageEvent)
					throws RequestException {

		final UserGroupAdmin userGroupAdmin = serverConnection.getUserGroupAdmin();
		// Both values are read back through the base getters: the group comes from the client
		// session name and the config from the client name.
		final String groupName = getClientSessionName();
		final String configName = getClientName();
		UserGroup userGroup = null;

		// Validate userGroup name
		try {
			userGroup = userGroupAdmin.getUserGroup(groupName);
		} catch (final StatementException e) {
			throw new RequestException(String.format("Invalid group name %s.", groupName));
		}

		final GroupSessionContext groupSessionContext = userGroup.getGroupSessionContext();
		final ClientSessionConfigAdmin clientSessionConfigAdmin = groupSessionContext.getClientSessionConfigAdmin();
		final ServerSessionConfigAdmin serverSessionConfigAdmin = groupSessionContext.getServerSessionConfigAdmin();

		// Authentication fails only if neither admin accepts the config name with the token;
		// acceptance by either one is enough.
		if (!clientSessionConfigAdmin.isValidConfigName(configName, getClientSessionAuthToken()) &&
				!serverSessionConfigAdmin.isValidConfigName(configName, getClientSessionAuthToken()))
			throw new RequestException(String.format("Authentication for %s/%s failed.", groupName, configName));

		// Authentication succeeded so create the new ConnectorContext

		try {
			final GenericSession session;
			// When both admins hold the name, the client config wins.
			if (clientSessionConfigAdmin.hasConfig(configName)) {
				final ClientSessionConfig sessionConfig = clientSessionConfigAdmin.getConfig(configName);
				session = new ClientSession(sessionConfig, getNextSessionName(), this.hostName,
						userGroup, messageEvent, getClientSideClientId());
			} else {
				final ServerSessionConfig sessionConfig = serverSessionConfigAdmin.getConfig(configName);
				session = new ServerSession(sessionConfig, getNextSessionName(), this.hostName,
						userGroup, messageEvent, getClientSideClientId());
			}
			// Storing the session first means the response below is built from it through
			// getConnectorContext.
			setConnectorContext(session);
			return new AuthenticateResponse(getRequestId(), getConnectorContext(), true, null);
		} catch (final StatementException e) {
			logger.error(e);
			// The cause is only logged; the caller sees a generic message that includes the config
			// name.
			throw new RequestException(String.format("Internal error creating SessionContext for " + configName));
		}
	}
}
