/*
 * Carries a connector's credentials to the server and turns their handling into an
 * AuthenticateResponse. On the server, getResponseOnServer rejects any bridge version other than
 * "1.0". It then hands the connector context, cast to GenericSession, and the singleton server
 * connection to the subclass's authenticateOnServer. Any RequestException from the version check
 * or the subclass is logged at info level and becomes a failed response carrying its message,
 * instead of propagating. The protected helpers turn StatementException lookups of groups and
 * MBean servers into RequestException with a readable message, so subclasses can feed them into
 * that same failure path.
 */
package com.talbetor.bridge.msgs.commonconnector;

import com.talbetor.bridge.RequestException;
import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.bridge.msgs.common.RequestFromConnector;
import com.talbetor.bridge.msgs.common.ResponseFromServer;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.shellobjects.GenericConnectorContext;
import com.talbetor.shellobjects.GenericSession;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.SessionConfigMember;
import com.talbetor.shellobjects.UserGroup;
import com.talbetor.shellobjects.UserGroupAdmin;
import com.melrotia.polydsl.grammar.StatementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.MessageEvent;

public abstract class AuthenticateRequest extends RequestFromConnector {

	private static final long serialVersionUID = -674966052489615200L;
	private static final Log logger = LogFactory.getLog(AuthenticateRequest.class);

	private final String bridgeVersion;
	private final String clientSessionName;
	private final String clientSessionAuthToken;
	private final String mbeanServerName;
	/**
	 * When true, getConfigMember skips the session config entirely and returns null.
	 */
	private final boolean dynamicConnector;

	protected AuthenticateRequest(final String bridgeVersion,
			final long clientSideClientId,
			final String clientName,
			final String clientSessionName,
			final String clientSessionAuthToken,
			final String mbeanServerName,
			final boolean dynamicConnector) {
		setClientSideClientId(clientSideClientId);
		setClientName(clientName);
		this.bridgeVersion = bridgeVersion;
		this.clientSessionName = clientSessionName;
		this.clientSessionAuthToken = clientSessionAuthToken;
		this.mbeanServerName = mbeanServerName;
		this.dynamicConnector = dynamicConnector;
	}

	/**
	 * Implemented per connector kind. Returning normally means success, while throwing
	 * RequestException yields the failed response built in getResponseOnServer.
	 */
	public abstract AuthenticateResponse authenticateOnServer(ServerBridgeConnection serverConnection,
			GenericSession nullSession,
			MessageEvent event) throws RequestException;

	// Getters
	protected String getClientSessionName() {
		return this.clientSessionName;
	}

	protected String getBridgeVersion() {
		return this.bridgeVersion;
	}

	protected String getClientSessionAuthToken() {
		return this.clientSessionAuthToken;
	}

	protected String getMBeanServerName() {
		return this.mbeanServerName;
	}

	protected boolean isDynamicConnector() {
		return this.dynamicConnector;
	}

	@Override
	public void verifyMatchingConnectionSessionId() {
		// Connector will not have session id
	}

	// Methods for RequestFromConnector
	@Override
	public GenericConnectorContext lookupConnectorContext() throws RequestException {
		final String clientSessionName = getClientSessionName();
		// The context is found by the client session name and is also stored on the request
		// through setConnectorContext, so later steps can read it from there.
		final GenericConnectorContext connectorContext = GenericConnectorContext.getClientConnectorContext(clientSessionName);
		setConnectorContext(connectorContext);
		return connectorContext;
	}

	protected SessionConfigMember getConfigMember(final GenericSession session, final String name, final int port) {
		// Callers must handle a null member whenever the connector is dynamic.
		if (isDynamicConnector())
			return null;
		else
			return session.getSessionConfig().getMember(name, port);

	}

	protected UserGroup getUserGroup(final UserGroupAdmin userGroupAdmin, final String groupName) throws RequestException {
		try {
			return userGroupAdmin.getUserGroup(groupName);
		} catch (final StatementException e) {
			// The StatementException itself is dropped; only the group name reaches the failure
			// message.
			throw new RequestException(String.format("Invalid group name %s.", groupName));
		}
	}

	protected MBeanServer getMBeanServer(final UserGroup userGroup,
			final String mbeanServerName) throws RequestException {
		try {
			final GroupSessionContext groupSessionContext = userGroup.getGroupSessionContext();
			// Only a StatementException is turned into the not-found message; whatever getServer
			// returns otherwise is passed through unchanged.
			return groupSessionContext.getMBeanServerAdmin().getServer(mbeanServerName);
		} catch (final StatementException e) {
			throw new RequestException(String.format("MBeanServer name %s not found.", mbeanServerName));
		}
	}

	@Override
	public ResponseFromServer getResponseOnServer(final GenericConnectorContext connectorContext, final MessageEvent event) {
		try {
			// This is an exact string match, so "1.0" passes and "1.0.1" fails. A null version
			// throws NullPointerException, which this catch does not handle.
			if (!getBridgeVersion().equals("1.0"))
				throw new RequestException("Client version is out of date, requires client update.");

			// A null context passes the cast as null.
			return authenticateOnServer(ServerBridgeConnection.getSingleton(), (GenericSession) connectorContext, event);
		} catch (final RequestException e) {
			logger.info(e.getMessage());
			// Failure responses are built from the client id and name stored in this request, not
			// from any connector context.
			return getFailedAuthentication(getClientSideClientId(), getClientName(), e.getMessage());
		}
	}

	public AuthenticateResponse getFailedAuthentication(final long clientSideClientId,
			final String clientName,
			final String msg) {
		// The response carries this request's id, pairing the failure with the request that caused
		// it.
		return new AuthenticateResponse(getRequestId(), clientSideClientId, clientName, false, msg);
	}

}
