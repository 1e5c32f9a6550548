package com.melrotia.dbms.shard.client;

import com.google.common.collect.Lists;
import com.melrotia.dbms.shard.msgs.InstanceResults;
import com.melrotia.dbms.shard.msgs.Request;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Gathers, on the client, the results of one request as each instance's arrive; complete when the
 * response arrives.
 */
public abstract class RequestResults {

    private final long                  requestId;
    private final List<InstanceResults> instanceResults = Collections.synchronizedList(Lists.<InstanceResults>newArrayList());
    private final CountDownLatch        completed       = new CountDownLatch(1);

    protected RequestResults(final Request request) {
        this.requestId = request.getRequestId();
    }

    public long getRequestId() {
        return this.requestId;
    }

    public void addInstanceResults(final InstanceResults results) {
        this.instanceResults.add(results);
    }

    public List<InstanceResults> getInstanceResults() {
        return this.instanceResults;
    }

    public void onResultsComplete(final Session session) {
        this.completed.countDown();
    }

    /**
     * False if the response has not arrived within the time given.
     */
    public boolean awaitCompletion(final long secs)
            throws InterruptedException {
        return this.completed.await(secs, TimeUnit.SECONDS);
    }
}
