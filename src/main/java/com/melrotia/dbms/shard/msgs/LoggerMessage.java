/*
 * Carries one log entry from the server to the client as an asynchronous message, tagged with the
 * id of the request that produced it. On the client it is written to a process-wide
 * commons-logging Log installed with setLogger; while none is installed, arriving entries are
 * dropped.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ClientContext;
import com.melrotia.dbms.shard.client.ClientHandler;
import com.melrotia.util.LogEntry;

import org.apache.commons.logging.Log;

public class LoggerMessage
        extends AsyncMessage {

    /**
     * Shared by all instances and, being static, never serialized; null until setLogger is called.
     */
    private static org.apache.commons.logging.Log logger = null;

    private static final long serialVersionUID = -6108267456053742572L;
    private final long requestId;
    private final LogEntry logEntry;

    public static LoggerMessage newLoggerMessage(final LogEntry logEntry, final Request request) {
        return new LoggerMessage(logEntry, request);
    }

    private LoggerMessage(final LogEntry logEntry, final Request request) {
        // Takes the originating request's client context and id, so the request passed in must be
        // non-null.
        super(request.getClientContext());
        this.requestId = request.getRequestId();
        this.logEntry = logEntry;
    }

    public static Log getLogger() {
        return logger;
    }

    public static void setLogger(final Log logger) {
        LoggerMessage.logger = logger;
    }

    @Override
    public final void onClientArrival(final ClientHandler clientHandler,
                                      final ClientContext clientContext) {
        if (getLogger() != null)
            logEntry.writeToLog(getLogger());
    }
}
