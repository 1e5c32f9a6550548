/*
 * Gives scripts a logger whose six level methods each pass the argument's toString text to the
 * session context's addLogEntry, together with this class's commons-logging logger and a false
 * flag. The level is the only thing that differs between the methods.
 */
package com.melrotia.dsji.shellobjects;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.util.Hidden;
import com.melrotia.util.LogLevel;

import org.apache.commons.logging.LogFactory;

public class Log {
    private static final org.apache.commons.logging.Log logger = LogFactory.getLog(Log.class);

    private final DsjiSessionContext sessionContext;

    @Hidden
    public Log(final DsjiSessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    @Hidden
    public DsjiSessionContext getSessionContext() { return this.sessionContext; }

    private void addLogEntry(final LogLevel logLevel, final Object obj) {
        // obj.toString() means a null argument throws NullPointerException here, before anything
        // reaches the session context.
        getSessionContext().addLogEntry(logger, logLevel, false, obj.toString());
    }

    public void trace(final Object obj) { addLogEntry(LogLevel.Trace, obj); }

    public void debug(final Object obj) { addLogEntry(LogLevel.Debug, obj); }

    public void info(final Object obj) { addLogEntry(LogLevel.Info, obj); }

    public void warn(final Object obj) { addLogEntry(LogLevel.Warn, obj); }

    public void error(final Object obj) { addLogEntry(LogLevel.Error, obj); }

    public void fatal(final Object obj) { addLogEntry(LogLevel.Fatal, obj); }

    @Override
    public String toString() {
        return "Log";
    }
}
