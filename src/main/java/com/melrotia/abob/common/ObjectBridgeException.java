/*
 * Checked exception for bridge failures; the two-argument form keeps the other side's throwable in
 * remoteException rather than as the standard cause, so getCause() returns null.
 */
package com.melrotia.abob.common;

public class ObjectBridgeException
        extends Exception {

    private static final long serialVersionUID = -7916294686815360473L;

    private final Throwable remoteException;

    public ObjectBridgeException(final String s) {
        super(s);
        this.remoteException = null;
    }

    public ObjectBridgeException(final String s, final Throwable remoteException) {
        super(s);
        this.remoteException = remoteException;
    }

    public Throwable getRemoteException() {
        return this.remoteException;
    }

}
