/*
 * A checked statement error that reports an unknown method name unquoted, as "No such method:
 * name".
 */
package com.melrotia.polydsl.grammar;

public class NoSuchMethodNameException
        extends StatementException {
    private static final long serialVersionUID = -6126668409560901949L;

    public NoSuchMethodNameException(final String name) {
        super("No such method: " + name);
    }
}
