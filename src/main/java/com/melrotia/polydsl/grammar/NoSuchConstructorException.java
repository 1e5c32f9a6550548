/*
 * A checked statement error for an unknown constructor; the name goes into the message unquoted.
 */
package com.melrotia.polydsl.grammar;

public class NoSuchConstructorException
        extends StatementException {
    private static final long serialVersionUID = 3925746259282306494L;

    public NoSuchConstructorException(final String name) {
        super("No such constructor: " + name);
    }
}
