package com.melrotia.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A print target that collects its text in memory; toString returns all that was printed so far.
 * Lines end in "\n" whatever the platform.
 */
public class PrintString
        extends PrintWriter {
    private final StringWriter text;

    public PrintString() {
        this(new StringWriter());
    }

    public PrintString(String initialText) {
        this();
        print(initialText);
    }

    private PrintString(StringWriter text) {
        super(text);
        this.text = text;
    }

    @Override
    public void println() {
        print('\n');
    }

    @Override
    public String toString() {
        flush();
        return text.toString();
    }
}
