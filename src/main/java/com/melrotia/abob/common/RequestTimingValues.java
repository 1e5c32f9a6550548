package com.melrotia.abob.common;

import java.io.Serializable;

/**
 * Wall-clock marks of one request's round trip. The request marks are taken by the requester
 * and the responder; the response carries them back. Transit is the round trip less the
 * responder's processing time, so the two clocks need not agree.
 */
public class RequestTimingValues
        implements Serializable {

    private static final long serialVersionUID = 2469358218730154470L;

    private long requestWriteTimeMillis = -1L;
    private long requestReadTimeMillis = -1L;
    private long responseWriteTimeMillis = -1L;
    private long responseReadTimeMillis = -1L;

    public void markRequestWriteTime() {
        this.requestWriteTimeMillis = System.currentTimeMillis();
    }

    public void markRequestReadTime() {
        this.requestReadTimeMillis = System.currentTimeMillis();
    }

    public void markResponseWriteTime() {
        this.responseWriteTimeMillis = System.currentTimeMillis();
    }

    public void markResponseReadTime() {
        this.responseReadTimeMillis = System.currentTimeMillis();
    }

    public long getResponseProcessTimeMillis() {
        return this.responseWriteTimeMillis - this.requestReadTimeMillis;
    }

    public long getTransitMillis() {
        return (this.responseReadTimeMillis - this.requestWriteTimeMillis) - this.getResponseProcessTimeMillis();
    }
}
