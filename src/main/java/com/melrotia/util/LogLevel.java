package com.melrotia.util;

import java.util.Arrays;

import javax.management.OperationsException;

/**
 * Log levels, lowest first: code compares them by ordinal.
 */
public enum LogLevel {
    Trace, Debug, Info, Warn, Error, Fatal;

    /**
     * The level named by a JMX caller, in any letter case.
     */
    public static LogLevel valueForJmx(String name)
            throws OperationsException {
        for (final LogLevel level : values())
            if (level.name().equalsIgnoreCase(name == null ? "" : name.trim()))
                return level;
        throw new OperationsException(String.format("Unknown log level %s, expected one of %s.", Utils.quote(name),
                Arrays.toString(values())));
    }
}
