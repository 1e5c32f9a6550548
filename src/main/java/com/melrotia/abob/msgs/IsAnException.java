package com.melrotia.abob.msgs;

/**
 * A response that carries a remote failure; ABOBEndPoint throws it to the requester as an
 * ObjectBridgeException.
 */
public interface IsAnException {

    Throwable getException();
}
