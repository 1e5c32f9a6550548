package com.talbetor.jmx;

/**
 * Callbacks for a JmxConnection's status changes. Every callback does nothing by default, so a
 * listener overrides only those it needs.
 */
public abstract class JmxConnectionListener {

    /**
     * The status changes as sent across the bridge, one per callback.
     */
    public enum Type {
        JMX_CONNECT_SUCCESS,
        JMX_CONNECT_FAILURE,
        JMX_CONNECTION_CLOSED
    }

    public void onJmxConnectSuccess() {
    }

    public void onJmxConnectFailure(final String msg) {
    }

    public void onJmxConnectionClosed() {
    }
}
