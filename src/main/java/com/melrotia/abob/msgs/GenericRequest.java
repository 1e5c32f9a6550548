/*
 * Base for serializable request messages. Each instance takes a distinct, increasing id from a
 * counter shared by the whole JVM when it is constructed, and carries a user group, client name,
 * connection session id and timing values. A transient one-shot latch lets one thread block until
 * another signals the reply. The latch starts null and is not serialized, so resetRequest must run
 * in the current JVM before awaitResponse, isRequestCompleted or countDown.
 */
package com.melrotia.abob.msgs;

import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.RequestTimingValues;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

@SuppressWarnings("ALL")
public abstract class GenericRequest
        implements Serializable {
    private static final long serialVersionUID = 7838496165223380680L;

    /**
     * Static and shared by every request, so ids come from incrementAndGet in the range 1, 2, 3
     * and stay distinct across threads; a deserialized request keeps the id it got in the JVM that
     * built it.
     */
    private static final AtomicLong requestIdGenerator = new AtomicLong(0);

    /**
     * Transient, so it is null again after deserialization until resetRequest runs.
     */
    private transient CountDownLatch countdownLatch = null;

    /**
     * Stays -1 until setUserGroupId is called.
     */
    private long userGroupId = -1;
    private String clientName = null;
    private String connectionSessionId = null;

    private final RequestTimingValues requestTimingValues = new RequestTimingValues();
    private final long requestId = requestIdGenerator.incrementAndGet();

    /**
     * Replaces any earlier latch with a new count of 1, so a thread still waiting on the old latch
     * is not released by later countDown calls.
     */
    public void resetRequest() {
        this.countdownLatch = new CountDownLatch(1);
    }

    public RequestTimingValues getRequestTimingValues() {
        return this.requestTimingValues;
    }

    public boolean isAPost() {
        return (this instanceof GenericPost);
    }

    public long getUserGroupId() {
        return this.userGroupId;
    }

    public void setUserGroupId(long userGroupId) {
        this.userGroupId = userGroupId;
    }

    public String getClientName() {
        return this.clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public long getRequestId() {
        return this.requestId;
    }

    public String getConnectionSessionId() {
        return this.connectionSessionId;
    }

    public void setConnectionSessionId(String connectionSessionId) {
        this.connectionSessionId = connectionSessionId;
    }

    private CountDownLatch getCountdownLatch() {
        return this.countdownLatch;
    }

    public void awaitResponse()
            throws InterruptedException {
        getCountdownLatch().await();
    }

    public void awaitResponse(final long timeout, final TimeUnit unit)
            throws InterruptedException {
        // The boolean from await is dropped, so a caller must check isRequestCompleted to tell a
        // timeout from a reply.
        getCountdownLatch().await(timeout, unit);
    }

    public boolean isRequestCompleted() {
        return (getCountdownLatch().getCount() == 0);
    }

    /**
     * The count is 1, so the first call releases every waiter and later calls leave it at zero.
     */
    public void countDown() {
        getCountdownLatch().countDown();
    }

    public String toString() {
        return this.getClass().getSimpleName();
    }
}
