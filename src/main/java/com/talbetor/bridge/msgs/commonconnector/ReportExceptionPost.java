/*
 * Forwards a throwable reported by a connector into the server's own log. On the server, the
 * sending user's group is found by id through the singleton connection's group admin. The group's
 * name and the client name then form the message, which is logged with the throwable at the level
 * chosen by the connector.
 */
package com.talbetor.bridge.msgs.commonconnector;

import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.bridge.msgs.common.RequestFromConnector;
import com.talbetor.shellobjects.GenericConnectorContext;
import com.talbetor.shellobjects.UserGroup;
import com.talbetor.shellobjects.UserGroupAdmin;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.LogLevel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.MessageEvent;

public final class ReportExceptionPost extends RequestFromConnector implements GenericPost {

	private static final long serialVersionUID = 7039938582087403027L;
	private static final Log logger = LogFactory.getLog(ReportExceptionPost.class);

	private final long timestamp = System.currentTimeMillis();
	private final LogLevel logLevel;
	private final Throwable throwable;

	public ReportExceptionPost(final LogLevel logLevel, final Throwable throwable) {
		this.logLevel = logLevel;
		this.throwable = throwable;
	}

	@Override
	public void executePostOnServer(final GenericConnectorContext connectorContext, final MessageEvent event) throws StatementException {
		final UserGroupAdmin userGroupAdmin = ServerBridgeConnection.getSingleton().getUserGroupAdmin();
		final long userId = getUserGroupId();
		// The returned group's name is read on the next line, so the id must lead to an actual
		// group.
		final UserGroup userGroup = userGroupAdmin.getGroupById(userId);
		final String status = String.format("Remote Exception Client %s User %s:", getClientName(), userGroup.getName());
		// Each LogLevel constant maps to the logger method of the same severity, and the throwable
		// is passed along so its stack trace is logged. A null level makes the switch throw
		// NullPointerException.
		switch (this.logLevel) {
		case Trace:
			logger.trace(status, this.throwable);
			break;
		case Debug:
			logger.debug(status, this.throwable);
			break;
		case Info:
			logger.info(status, this.throwable);
			break;
		case Warn:
			logger.warn(status, this.throwable);
			break;
		case Error:
			logger.error(status, this.throwable);
			break;
		case Fatal:
			logger.fatal(status, this.throwable);
			break;
		}
	}
}
