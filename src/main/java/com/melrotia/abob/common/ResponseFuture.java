/*
 * Wraps one blocking request: getResponse() waits through the request's awaitResponse(), while
 * setResponse() and cancelRequest() call the request's countDown(), setResponse storing the
 * response and read time first. The write and read times give the round trip.
 */
package com.melrotia.abob.common;

import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.abob.msgs.GenericResponse;

import org.jboss.netty.channel.ChannelFuture;

public class ResponseFuture {

    private GenericResponse response = null;

    private ChannelFuture writeFuture = null;

    /**
     * -1 marks a time not yet recorded.
     */
    private long requestWriteTimeMillis = -1L;
    private long responseReadTimeMillis = -1L;

    private final GenericRequest request;

    public ResponseFuture(final GenericRequest request) {
        this.request = request;

        // The request is reset at creation, before writeRequest writes it.
        this.getRequest().resetRequest();
    }

    public GenericRequest getRequest() {
        return this.request;
    }

    public ChannelFuture getWriteFuture() {
        return this.writeFuture;
    }

    public void setWriteFuture(final ChannelFuture writeFuture) {
        this.writeFuture = writeFuture;
    }

    public ResponseFuture assignRequestWriteTime() {
        this.requestWriteTimeMillis = System.currentTimeMillis();
        return this;
    }

    public ResponseFuture assignResponseReadTime() {
        this.responseReadTimeMillis = System.currentTimeMillis();
        return this;
    }

    public void cancelRequest() {
        this.getRequest().countDown();
    }

    public ResponseFuture setResponse(final GenericResponse response) {
        this.response = response;
        this.assignResponseReadTime();
        this.getRequest().countDown();
        return this;
    }

    /**
     * Example: written at 1000 and read at 1250 gives 250; with no response read, -1 minus the
     * write time gives a negative value.
     */
    public long getRoundTripTime() {
        return this.responseReadTimeMillis - this.requestWriteTimeMillis;
    }

    public <T extends GenericResponse>
    T getResponse()
            throws ObjectBridgeException {
        try {
            this.getRequest().awaitResponse();
            // Unchecked cast: the caller's chosen type is not verified here, so a mismatch fails
            // at the caller's assignment.
            return (T)this.response;
        }
        catch (final InterruptedException e) {
            throw new ObjectBridgeException("Interrupted waiting for response to " + this.getRequest());
        }
    }
}
