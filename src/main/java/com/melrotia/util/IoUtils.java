/*
 * Small text I/O helpers: one writes a line to a PrintWriter and the other reads a whole file into
 * a String.
 */
package com.melrotia.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class IoUtils {
    /**
     * Writes the text as one line.
     */
    public static void write(PrintWriter out, String text) {
        out.println(text);
    }

    public static String readFile(String fileName)
            throws IOException {
        // Reads every byte into memory before decoding it as UTF-8, so the file must fit in the
        // heap.
        return new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
    }
}
