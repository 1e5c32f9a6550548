/*
 * Pairs a request with its connector and lets one thread wait until another supplies either a
 * response or an ObjectBridgeException. Each setter counts down a one-shot latch, so
 * awaitForResponse returns after the first setter call; the caller then reads whichever field was
 * set.
 */
package com.talbetor.bridge;

import com.talbetor.bridge.msgs.common.RequestFromConnector;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.msgs.GenericResponse;

import java.util.concurrent.CountDownLatch;

public class RequestJob {
    /**
     * Count of one: the first setter call opens it for good, and later calls leave it open.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
    private final GenericConnector connector;
    private final RequestFromConnector request;
    private GenericResponse response = null;
    private ObjectBridgeException objectBridgexception = null;

    public RequestJob(final GenericConnector connector, final RequestFromConnector request) {
        this.connector = connector;
        this.request = request;
    }

    private CountDownLatch getLatch() {
        return this.latch;
    }

    public GenericConnector getConnector() {
        return this.connector;
    }

    public RequestFromConnector getRequest() {
        return this.request;
    }

    public GenericResponse getResponse()
            throws InterruptedException {
        // Does not wait; before awaitForResponse returns this may still be null.
        return this.response;
    }

    public void setObjectBridgexception(final ObjectBridgeException objectBridgexception) {
        // The field is written before countDown, so a thread released from await sees the value.
        this.objectBridgexception = objectBridgexception;
        this.getLatch().countDown();
    }

    public void setResponse(final GenericResponse response) {
        this.response = response;
        this.getLatch().countDown();
    }

    public ObjectBridgeException getObjectBridgexception() {
        return this.objectBridgexception;
    }

    public void awaitForResponse()
            throws InterruptedException {
        this.getLatch().await();
    }

}
