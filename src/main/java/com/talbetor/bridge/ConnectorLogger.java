/*
 * Implements commons-logging Log so connector code can log through one object that writes each
 * enabled message both to a local log and to the server. Every level method checks its
 * is...Enabled test against the current level, writes locally, then submits a LogEntryPost through
 * the owning connector. The level starts at Info and can be changed by name at run time.
 */
package com.talbetor.bridge;

import com.talbetor.bridge.msgs.commonconnector.LogEntryPost;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.LogLevel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectorLogger
    implements Log {

  private static final Log logger          = LogFactory.getLog(ConnectorLogger.class);

  private final GenericConnector connector;

  /**
   * Read by every level check; a level is enabled when this level's ordinal is at or below that
   * level's, so the enum's declaration order decides which levels pass.
   */
  private LogLevel currentLogLevel = LogLevel.Info;

  public ConnectorLogger(final GenericConnector connector) {
    this.connector = connector;
  }

  private GenericConnector getConnector() {
    return this.connector;
  }

  private LogLevel getCurrentLevel() {
    return this.currentLogLevel;
  }

  public String getCurrentLogLevel() {
    return getCurrentLevel().name();
  }

  public void setCurrentLogLevel(final String currentLevel)
      throws StatementException {
    try {
      // The name must match a LogLevel constant exactly, for example "Debug"; a null or unknown
      // name makes valueOf throw, which becomes a StatementException and leaves the level
      // unchanged.
      this.currentLogLevel = LogLevel.valueOf(currentLevel);
    }
    catch (Throwable e) {
      throw new StatementException("Invalid level type: " + currentLevel);
    }
  }

  private void logToServer(final LogLevel type,
                           final Object obj, final Throwable exception) {
    // Entries sent through this overload always carry writeToXmpp false; only the error overloads
    // that take the flag can set it.
    logToServer(type, false, obj, exception);
  }

  private void logToServer(final LogLevel type,
                           final boolean writeToXmpp,
                           final Object obj, final Throwable exception) {
    try {
      // Submit failures go to the static commons logger, not back through this class, so a failing
      // submit does not turn into another LogEntryPost.
      getConnector().submit(new LogEntryPost(type, writeToXmpp, obj, exception));
    }
    catch (ObjectBridgeException e) {
      logger.error(e);
    }
  }

  public boolean isDebugEnabled() {
    return getCurrentLevel().ordinal() <= LogLevel.Debug.ordinal();
  }

  public boolean isTraceEnabled() {
    return getCurrentLevel().ordinal() <= LogLevel.Trace.ordinal();
  }

  public boolean isInfoEnabled() {
    return getCurrentLevel().ordinal() <= LogLevel.Info.ordinal();
  }

  public boolean isWarnEnabled() {
    return getCurrentLevel().ordinal() <= LogLevel.Warn.ordinal();
  }

  public boolean isErrorEnabled() {
    return getCurrentLevel().ordinal() <= LogLevel.Error.ordinal();
  }

  public boolean isFatalEnabled() {
    return getCurrentLevel().ordinal() <= LogLevel.Fatal.ordinal();
  }

  public void debug(final Object obj) {
    // Local log first, then the server copy; both are skipped when Debug is not enabled. The other
    // level methods below follow the same pattern.
    if (isDebugEnabled()) {
      logger.debug(obj);
      logToServer(LogLevel.Debug, obj, null);
    }
  }

  public void debug(final Object obj, final Throwable e) {
    if (isDebugEnabled()) {
      logger.debug(obj, e);
      logToServer(LogLevel.Debug, obj, e);
    }
  }

  public void trace(final Object obj) {
    if (isTraceEnabled()) {
      logger.trace(obj);
      logToServer(LogLevel.Trace, obj, null);
    }
  }

  public void trace(final Object obj, final Throwable e) {
    if (isTraceEnabled()) {
      logger.trace(obj, e);
      logToServer(LogLevel.Trace, obj, e);
    }
  }

  public void info(final Object obj) {
    if (isInfoEnabled()) {
      logger.info(obj);
      logToServer(LogLevel.Info, obj, null);
    }
  }

  public void info(final Object obj, final Throwable e) {
    if (isInfoEnabled()) {
      logger.info(obj, e);
      logToServer(LogLevel.Info, obj, e);
    }
  }

  public void warn(final Object obj) {
    if (isWarnEnabled()) {
      logger.warn(obj);
      logToServer(LogLevel.Warn, obj, null);
    }
  }

  public void warn(final Object obj, final Throwable e) {
    if (isWarnEnabled()) {
      logger.warn(obj, e);
      logToServer(LogLevel.Warn, obj, e);
    }
  }
  
  /**
   * The flag only affects the entry sent to the server; the local log ignores it.
   */
  public void error(final boolean writeToXmpp, final Object obj) {
    if (isErrorEnabled()) {
      logger.error(obj);
      logToServer(LogLevel.Error, writeToXmpp, obj, null);
    }
  }

  public void error(final boolean writeToXmpp, final Object obj, final Throwable e) {
    if (isErrorEnabled()) {
      logger.error(obj, e);
      logToServer(LogLevel.Error, writeToXmpp, obj, e);
    }
  }

  public void error(final Object obj) {
    error(false, obj);
  }

  public void error(final Object obj, final Throwable e) {
    error( false, obj, e);
  }

  public void fatal(final Object obj) {
    if (isFatalEnabled()) {
      logger.fatal(obj);
      logToServer(LogLevel.Fatal, obj, null);
    }
  }

  public void fatal(final Object obj, final Throwable e) {
    if (isFatalEnabled()) {
      logger.fatal(obj, e);
      logToServer(LogLevel.Fatal, obj, e);
    }
  }

}
