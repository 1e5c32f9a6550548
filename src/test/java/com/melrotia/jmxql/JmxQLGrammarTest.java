/*
 * Compiles JmxQL filter text into a JMX QueryExp, runs it against the platform MBean server and
 * compares the sets of canonical object names that match. names builds a fresh grammar per query
 * and collects the results in a TreeSet, so the sets compare by content. The tests cover the class
 * filter, numeric comparisons and logic, string matching, and malformed queries that must raise
 * StatementException.
 */
package com.melrotia.jmxql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melrotia.polydsl.grammar.StatementException;

import java.lang.management.ManagementFactory;
import java.util.Set;
import java.util.TreeSet;

import javax.management.ObjectName;

import org.junit.Test;

public class JmxQLGrammarTest {

    private static final String THREADING = "java.lang:type=Threading";
    private static final String RUNTIME = "java.lang:type=Runtime";
    private static final String DELEGATE = "JMImplementation:type=MBeanServerDelegate";

    private static Set<String> names(final String query) throws StatementException {
        final Set<String> names = new TreeSet<>();
        for (final ObjectName name : ManagementFactory.getPlatformMBeanServer()
                                                      .queryNames(null, new JmxQLGrammar().asQueryExp(query)))
            names.add(name.getCanonicalName());
        return names;
    }

    @Test
    public void systemFilterDropsOnlyDelegate() throws Exception {
        // A null query matches every MBean, so removing the delegate from that set gives what the
        // not instanceof filter must return.
        final Set<String> all = names(null);
        assertTrue(all.remove(DELEGATE));
        assertEquals(all, names("not instanceof 'javax.management.MBeanServerDelegate'"));
    }

    @Test
    public void attributeComparisonsAndLogic() throws Exception {
        assertTrue(names("Verbose = false").contains("java.lang:type=ClassLoading"));
        assertEquals(Set.of(THREADING), names("ThreadCount > 0"));
        // int, long and double literals all compare against the same ThreadCount value.
        assertEquals(Set.of(THREADING), names("ThreadCount >= 1L AND ThreadCount != 0.5"));
        assertTrue(names("Verbose = true or Verbose = false").contains("java.lang:type=Memory"));
        assertFalse(names("not (ThreadCount > 0)").contains(THREADING));
        assertEquals(Set.of(THREADING), names("ThreadCount between 1 and ThreadCount"));
        assertEquals(Set.of(THREADING), names("ThreadCount NOT BETWEEN -2 and 0"));
        assertEquals(Set.of(THREADING), names("ThreadCount in (-1, ThreadCount)"));
        // Attributes can appear on the right-hand side: not in (ThreadCount) is false for
        // ThreadCount's own value, so the set is empty.
        assertEquals(Set.of(), names("ThreadCount not in (ThreadCount)"));
        assertEquals(Set.of(THREADING), names("ThreadCount * 2 - ThreadCount / 1 = ThreadCount + 0 /* c */"));
    }

    @Test
    public void stringMatches() throws Exception {
        assertEquals(Set.of(RUNTIME), names("SpecName = \"Java\\u0020Virtual Machine\\040Specification\""));
        assertEquals(Set.of(RUNTIME), names("SpecName like 'Java*Spec?fication'"));
        assertEquals(Set.of(RUNTIME), names("(SpecName BEGINS WITH 'Java V') and (SpecName ends with 'ation')"));
        assertEquals(Set.of(RUNTIME), names("(SpecName contains 'Machine') and (SpecName not contains 'x')"));
        // With no attribute, like is matched against the MBean's class name, and here only the
        // delegate's class name fits.
        assertEquals(Set.of(DELEGATE), names("like 'javax.management.MBeanServer*'"));
    }

    @Test
    public void badQueryGivesStatementException() {
        // Each query is malformed: empty, dangling, unbalanced, a bad escape, an int overflow, an
        // unsupported operator, a bare literal, a null comparison or a non-string like pattern.
        for (final String query : new String[] {"", "ThreadCount >", "ThreadCount > 0 )", "a = '\\q'", "a > 99999999999", "a % 2 = 0", "1", "a = null", "a like 1"}) {
            try {
                new JmxQLGrammar().asQueryExp(query);
                fail(query);
            } catch (final StatementException e) {
                // expected
            }
        }
    }
}
