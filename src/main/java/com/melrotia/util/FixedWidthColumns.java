/*
 * Lays out rows of separator-delimited text as aligned columns. Rows are collected through the add
 * overloads and can be sorted by their raw value. toString then makes two passes over them: the
 * first finds the widest trimmed field in each column position, and the second prints each field
 * at that width plus one. The optional prefix goes before each row, and any sub-value is printed
 * on its own following line. toStrings splits that rendering back into lines.
 */
package com.melrotia.util;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FixedWidthColumns {
    public static final String SEPARATOR = "|=|";
    private final List<Input> inputList = Lists.newArrayList();
    /**
     * Size of the width table, so each row must split into no more fields than this.
     */
    private final int columnCount;
    private final String separator;
    /**
     * Printed at the start of every row when non-null and non-empty; sub-value lines get no
     * prefix.
     */
    private final String prefix;

    public FixedWidthColumns(int columnCount, String separator) {
        this(columnCount, separator, null);
    }

    public FixedWidthColumns(int columnCount, String separator, String prefix) {
        this.columnCount = columnCount;
        this.separator = separator;
        this.prefix = prefix;
    }

    private int getColumnCount() {
        return columnCount;
    }

    private String getSeparator() {
        return separator;
    }

    private String getPrefix() {
        return prefix;
    }

    /**
     * Orders rows by plain String comparison of their whole unsplit value, so the first field
     * decides most orderings; each sub-value moves with its row.
     */
    public FixedWidthColumns sort() {
        Collections.sort(getInputList(), new Comparator<Input>() {
            @Override
            public int compare(Input input, Input other) {
                return (input.value.compareTo(other.value));
            }
        });

        return this;
    }

    public int size() {
        return getInputList().size();
    }

    private List<Input> getInputList() {
        return inputList;
    }

    public FixedWidthColumns add(String val, String subVal) {
        getInputList().add(new Input(val, subVal));
        return this;
    }

    /**
     * Each value becomes its own row with no sub-value.
     */
    public FixedWidthColumns add(String... vals) {
        for (String val : vals)
            add(val, null);
        return this;
    }

    public FixedWidthColumns add(Collection<String> vals) {
        for (String val : vals)
            add(val, null);
        return this;
    }

    public String[] toStrings() {
        final String text = toString();

        // A blank rendering, including the case of no rows, yields an empty array rather than one
        // empty line.
        if ((text == null) || (text.trim().length() <= 0))
            return new String[0];
        else
            return toString().split("\n");
    }

    @Override
    public String toString() {
        final int[] widths = new int[getColumnCount()];
        for (int i = 0; i < getColumnCount(); i++)
            widths[i] = 0;

        // Example with separator |=|: rows a|=|bbb and cc|=|d give widths 2 and 3.
        for (final Input input : getInputList()) {
            int i = 0;
            for (final String val : Splitter.on(getSeparator()).split(input.value)) {
                final int len = val.trim().length();
                if (len > widths[i])
                    widths[i] = len;
                i++;
            }
        }

        final PrintString printer = new PrintString();

        for (final Input input : getInputList()) {
            if (!Strings.isNullOrEmpty(getPrefix()))
                printer.print(getPrefix());

            int i = 0;
            for (final String val : Splitter.on(getSeparator()).split(input.value))
                printer.print(Utils.constantWidth(val.trim(), widths[i++] + 1));
            printer.println();
            if (input.subValue != null)
                printer.println(input.subValue);
        }

        final String retval = printer.toString();
        // Only one trailing newline is dropped, so the text has no line break after its last line.
        if (retval.endsWith("\n"))
            return retval.substring(0, retval.length() - 1);
        else
            return retval;
    }

    private static class Input {
        private final String value;
        private final String subValue;

        private Input(String value, String subValue) {
            this.value = value;
            this.subValue = subValue;
        }
    }
}
