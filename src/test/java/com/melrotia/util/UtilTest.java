/*
 * Checks that FixedWidthColumns splits lines at its separator and pads the cells into aligned
 * columns, leaving a line without separators unpadded.
 */
package com.melrotia.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class UtilTest {
    @Test
    public void columnsAreLaidOutOneLineEach() {
        final FixedWidthColumns columns = new FixedWidthColumns(2, FixedWidthColumns.SEPARATOR);
        columns.add("a|=|bb", "sub").add("ccc|=|d").sort();
        assertArrayEquals(new String[]{"a   bb ", "sub", "ccc d  "}, columns.toStrings());
    }
}
