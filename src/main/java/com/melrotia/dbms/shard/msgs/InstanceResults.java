/*
 * Holds one instance's outcome for a request. It records the request id, the instance id, start
 * and finish times, and any failure. On the client it is routed by that request id to the
 * request's pending results. Subclasses add their own result data and set the exception.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ClientContext;
import com.melrotia.dbms.shard.client.ClientHandler;
import com.melrotia.dbms.shard.common.FutureReturn;
import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.util.Utils;

/**
 * What a request did on one instance. Sent to the client as each instance finishes, where it joins
 * the request's pending results.
 */
public abstract class InstanceResults
        extends AsyncMessage
        implements FutureReturn {
    private static final long serialVersionUID = 6453716298211389405L;

    private final long   requestId;
    private final String instanceId;
    /**
     * Both times stay 0 until they are marked. getDuration is meaningful only after both
     * markStartTime and markFinishTime have run.
     */
    private long         startTime  = 0L;
    private long         finishTime = 0L;
    private Throwable    exception  = null;

    protected InstanceResults(final Request request, final Instance instance) {
        super(request.getClientContext());
        this.requestId = request.getRequestId();
        this.instanceId = instance.getInstanceId();
    }

    public String getInstanceId() {
        return this.instanceId;
    }

    public void markStartTime() {
        this.startTime = Utils.NOW().getTime();
    }

    public void markFinishTime() {
        this.finishTime = Utils.NOW().getTime();
    }

    /**
     * Finish minus start, both read from Utils.NOW().getTime(). For example, a start of 1000 and a
     * finish of 1250 give 250.
     */
    public long getDuration() {
        return this.finishTime - this.startTime;
    }

    protected void setException(final Throwable exception) {
        this.exception = exception;
    }

    /**
     * Null when the request succeeded on this instance.
     */
    public Throwable getException() {
        return this.exception;
    }

    @Override
    public void onClientArrival(final ClientHandler clientHandler, final ClientContext clientContext) {
        // The request id copied at construction is what links this message to the pending results
        // the client keeps for that request.
        clientHandler.findPendingRequestResults(this.requestId).addInstanceResults(this);
    }
}
