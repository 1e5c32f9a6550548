package com.galveren.wordnik.objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The state of the api key: whether it is valid, the calls made and the calls left.
 */
@XmlRootElement
public class ApiTokenStatus {
    private boolean valid;
    private long calls;
    private long remainingCalls;

    public boolean isValid() {
        return this.valid;
    }

    public void setValid(final boolean valid) {
        this.valid = valid;
    }

    public long getCalls() {
        return this.calls;
    }

    public void setCalls(final long calls) {
        this.calls = calls;
    }

    public long getRemainingCalls() {
        return this.remainingCalls;
    }

    public void setRemainingCalls(final long remainingCalls) {
        this.remainingCalls = remainingCalls;
    }
}
