package com.melrotia.jmxql;

/**
 * A parsed query that has no JMX QueryExp or ValueExp form.
 */
public class JmxQLException extends Exception {
    private static final long serialVersionUID = -5113722466640394618L;

    public JmxQLException(final String msg) {
        super(msg);
    }
}
