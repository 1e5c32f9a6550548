/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.talbetor.bridge;

public class RequestException
        extends Exception {
    private static final long serialVersionUID = 3695838869059054960L;

    public RequestException(final String msg) {
        super(msg);
    }
}
