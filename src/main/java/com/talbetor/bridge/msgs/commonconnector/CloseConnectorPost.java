/*
 * Posted by a connector when it closes. On the server it fires the delete event of the connector
 * context it arrives on, and a StatementException from that call propagates to the caller.
 */
package com.talbetor.bridge.msgs.commonconnector;

import com.talbetor.bridge.msgs.common.RequestFromConnector;
import com.talbetor.shellobjects.GenericConnectorContext;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.polydsl.grammar.StatementException;

import org.jboss.netty.channel.MessageEvent;

public final class CloseConnectorPost extends RequestFromConnector implements GenericPost {

	private static final long serialVersionUID = -545189531548004098L;

	@Override
	public void executePostOnServer(final GenericConnectorContext connectorContext, final MessageEvent event) throws StatementException {
		connectorContext.fireDeleteEvent();
	}
}
