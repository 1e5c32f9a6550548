/*
 * Gives agents a start/stop lifecycle that is tracked by a one-count latch. run creates a fresh
 * latch and then calls the subclass's runAction on the calling thread. stop counts the latch down,
 * pauses, then calls stopAction. While the count is above zero the agent counts as running, so a
 * second run, or a stop before any run, only logs an error.
 */
package com.melrotia.polydsl.shell;

import com.melrotia.util.Utils;

import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import static java.lang.String.format;

public abstract class AbstractAgent
        implements DslAgent
{
    private static final Log logger = LogFactory.getLog(AbstractAgent.class);
    private CountDownLatch runLatch = null;

    protected AbstractAgent() {}

    /**
     * A null latch means the agent was never started, and a count of zero means it was stopped. A
     * stopped agent can therefore be run again, which creates a new latch.
     */
    private boolean isRunning() {return getRunLatch() != null && getRunLatch().getCount() > 0;}

    protected CountDownLatch getRunLatch() {return runLatch;}

    protected abstract void runAction();

    protected abstract void stopAction();

    public void run() {
        if (isRunning())
            logger.error(format("Attempt to start already running %s.", this.getClass().getSimpleName()));
        else {
            // The latch is set before runAction, so a stop called from another thread while
            // runAction is still executing sees the agent as running.
            runLatch = new CountDownLatch(1);
            logger.info(format("Starting %s.", this.getClass().getSimpleName()));
            runAction();
            logger.info(format("%s run() complete.", this.getClass().getSimpleName()));
        }
    }


    public void stop() {
        if (!isRunning())
            logger.error(format("Attempt to stop non-running %s.", this.getClass().getSimpleName()));
        else {
            logger.info(format("Stopping %s.", this.getClass().getSimpleName()));
            // Counting down first releases any code awaiting getRunLatch(). The one-second sleep
            // gives that code time to react before stopAction runs.
            getRunLatch().countDown();
            Utils.secondsOfSleep(1);
            stopAction();
            logger.info(format("%s stopped.", this.getClass().getSimpleName()));
        }
    }
}
