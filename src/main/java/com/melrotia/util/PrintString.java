package com.melrotia.util;

/**
 * A print target that collects its text in memory; toString returns all that was printed so far.
 * Lines end in "\n" whatever the platform. Each print returns the PrintString, so prints chain.
 */
public class PrintString {
    private final StringBuilder text = new StringBuilder();

    public PrintString() {
    }

    public PrintString(String initialText) {
        print(initialText);
    }

    public PrintString print(Object value) {
        text.append(value);
        return this;
    }

    public PrintString println() {
        return print('\n');
    }

    public PrintString println(Object value) {
        return print(value).println();
    }

    public PrintString printf(String format, Object... args) {
        return print(String.format(format, args));
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
