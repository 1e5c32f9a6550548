/*
 * A CommandLineArgumentException subtype that carries a message about a single property and gets
 * the same handling as its parent.
 */
package com.melrotia.util.properties;

import com.melrotia.util.args.CommandLineArgumentException;

@SuppressWarnings("SpellCheckingInspection")
public class InvalidProperty
        extends CommandLineArgumentException {
    private static final long serialVersionUID = -5342435932835661641L;

    public InvalidProperty(final String message) {
        super(message);
    }
}
