/*
 * Contract for recording a log entry with a level, a writeToXmpp flag and a message;
 * DsjiSessionContext implements it.
 */
package com.melrotia.dsji;

import com.melrotia.util.LogLevel;

import org.apache.commons.logging.Log;

public interface SupportsLogging {
    public void addLogEntry(final Log logger,
                            final LogLevel logLevel,
                            final boolean writeToXmpp,
                            final String msg);
}
