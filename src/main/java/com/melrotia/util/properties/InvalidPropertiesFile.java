/*
 * Signals a properties file that cannot be found or read; as a CommandLineArgumentException it is
 * reported and ends the process during argument processing.
 */
package com.melrotia.util.properties;

import com.melrotia.util.args.CommandLineArgumentException;

@SuppressWarnings("SpellCheckingInspection")
public class InvalidPropertiesFile
        extends CommandLineArgumentException {
    private static final long serialVersionUID = -294999811684172678L;

    @SuppressWarnings("WeakerAccess")
    public InvalidPropertiesFile(final String message) {
        super(message);
    }

}
