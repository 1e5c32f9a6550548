package com.melrotia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.management.OperationsException;

import org.junit.Test;

public class UtilTest {
    @Test
    public void columnsAreLaidOutOneLineEach() {
        final FixedWidthColumns columns = new FixedWidthColumns(2, FixedWidthColumns.SEPARATOR);
        columns.add("a|=|bb", "sub").add("ccc|=|d").sort();
        assertArrayEquals(new String[]{"a   bb ", "sub", "ccc d  "}, columns.toStrings());
    }

    @Test
    public void jmxLogLevelsIgnoreCaseAndRefuseUnknownNames() throws OperationsException {
        assertEquals(LogLevel.Warn, LogLevel.valueForJmx("WARN"));
        try {
            LogLevel.valueForJmx("loud");
            fail();
        } catch (OperationsException expected) {
        }
    }
}
