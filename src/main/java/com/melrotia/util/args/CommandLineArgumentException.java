/*
 * Checked exception whose message is logged and printed when command line or configuration input
 * is rejected during parsing.
 */
package com.melrotia.util.args;

@SuppressWarnings("SpellCheckingInspection")
public class CommandLineArgumentException
        extends Exception {
    private static final long serialVersionUID = -1911786614858823009L;

    public CommandLineArgumentException(String message) {
        super(message);
    }

}
