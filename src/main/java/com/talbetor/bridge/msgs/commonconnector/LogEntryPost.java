/*
 * Carries one log record from a connector to the server, where executePostOnServer hands the whole
 * post to the connector context's addLogEntry. The message text is rendered by toString and reused
 * by asLogEntry, so the level, source and formatted text travel together.
 */
package com.talbetor.bridge.msgs.commonconnector;

import com.talbetor.bridge.msgs.common.RequestFromConnector;
import com.talbetor.shellobjects.GenericConnectorContext;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.util.LogEntry;
import com.melrotia.util.LogLevel;
import com.melrotia.util.PrintString;

import java.io.Serializable;
import java.util.Date;

import org.jboss.netty.channel.MessageEvent;

public final class LogEntryPost
		extends RequestFromConnector
		implements GenericPost {

	private static final long serialVersionUID = -692661551241519294L;

	/**
	 * Captured when the post is built, so the printed time is the creation time rather than the
	 * time the server handles it.
	 */
	private final long timeStamp = System.currentTimeMillis();
	private final LogLevel logLevel;
	private final boolean writeToXmpp;
	private final Serializable object;
	private final Throwable exception;

	public LogEntryPost(final LogLevel logLevel, final boolean writeToXmpp, final Object obj, final Throwable exception) throws ObjectBridgeException {
		this.logLevel = logLevel;
		this.writeToXmpp = writeToXmpp;

		// Null is accepted; any other object must be Serializable, or construction fails with an
		// ObjectBridgeException naming its class.
		if ((obj == null) || (obj instanceof Serializable))
			this.object = (Serializable) obj;
		else
			throw new ObjectBridgeException("Does not implement Serializable: " + obj.getClass());

		this.exception = exception;
	}

	@Override
	public void executePostOnServer(final GenericConnectorContext connectorContext, final MessageEvent event) {
		connectorContext.addLogEntry(this);
	}

	public boolean isWriteToXmpp() {
		return this.writeToXmpp;
	}

	@Override
	public String toString() {
		// Each part is printed only when present. For example, object "disk full", an IOException
		// with message "boom" and source "s" print as [disk full][IOException : boom] [s] at,
		// followed by the date.
		final PrintString ps = new PrintString();
		if (this.object != null)
			ps.printf("[%s]", this.object);

		if (this.exception != null)
			ps.printf("[%s : %s]", this.exception.getClass().getSimpleName(), this.exception.getMessage());

		if (getSource() != null)
			ps.printf(" [%s]", getSource());

		ps.printf(" at %s", new Date(this.timeStamp));

		return ps.toString();
	}

	public LogEntry asLogEntry() {
		return new LogEntry(this.logLevel, getSource(), toString());
	}
}
