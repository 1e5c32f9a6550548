/*
 * Groups the message statistics for one side of the bridge: request and post statistics objects,
 * plus four counters split by direction (to server or to client) and by kind (request or post).
 * The getters hand out the live objects, so callers update the counters in place; each counter
 * starts at zero.
 */
package com.talbetor.bridge;

import com.melrotia.abob.common.PostStatistics;
import com.melrotia.abob.common.RequestStatistics;

import java.util.concurrent.atomic.AtomicLong;

public class MessageScoreBoard {

  private final RequestStatistics requestStatistics     = new RequestStatistics();
  private final PostStatistics    postStatistics        = new PostStatistics();
  private final AtomicLong        toServerRequestCounter     = new AtomicLong(0);
  private final AtomicLong        toServerPostCounter   = new AtomicLong(0);
  private final AtomicLong        toClientRequestCounter     = new AtomicLong(0);
  private final AtomicLong        toClientPostCounter   = new AtomicLong(0);

  public RequestStatistics getRequestStatistics() {
    return this.requestStatistics;
  }

  public PostStatistics getPostStatistics() {
    return this.postStatistics;
  }

  public AtomicLong getToClientPostCounter() {
    return toClientPostCounter;
  }

  public AtomicLong getToClientRequestCounter() {
    return toClientRequestCounter;
  }

  public AtomicLong getToServerPostCounter() {
    return toServerPostCounter;
  }

  public AtomicLong getToServerRequestCounter() {
    return toServerRequestCounter;
  }
}
