package com.melrotia.polydsl.xmpp;

/**
 * Thrown by a responder when a chat comes from a JID that matches no known user.
 */
public class UnknownUserException
        extends Exception {
    private static final long serialVersionUID = -4216750839175427719L;

    public UnknownUserException(final String msg) {
        super(msg);
    }
}
