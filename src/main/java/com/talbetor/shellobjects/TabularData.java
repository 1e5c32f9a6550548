/*
 * Wraps a JMX TabularData value under an attribute name, so shell code can look up rows by their
 * index values and print them. Rows come back wrapped in this package's CompositeData with an
 * empty attribute name. describe prints a TabularType's index names and its row columns with their
 * types. toString prints each row under the attribute name.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.melrotia.util.FixedWidthColumns;
import com.melrotia.util.Hidden;
import com.melrotia.util.PrintString;

import java.util.List;

import javax.management.openmbean.CompositeType;
import javax.management.openmbean.TabularType;

public class TabularData extends OpenTypeData {
    /**
     * Fully qualified name of the JMX TabularData interface, which this class shares a simple name
     * with.
     */
    public static final String JMX_TABULAR_DATA = javax.management.openmbean.TabularData.class.getName();

    private final javax.management.openmbean.TabularData tabularData;


    @Hidden
    public TabularData(final String attribName, final javax.management.openmbean.TabularData tabularData) {
        super(attribName);
        this.tabularData = tabularData;
    }


    @Hidden
    private javax.management.openmbean.TabularData getTabularData() {
        return this.tabularData;
    }


    @Hidden
    public TabularType getTabularType() {
        return getTabularData().getTabularType();
    }


    /**
     * The varargs become the Object[] key, so the values must be given one per index, in
     * index-name order.
     */
    public boolean containsKey(final Object... vals) {
        return getTabularData().containsKey(vals);
    }


    /**
     * Returns null when no row matches the key, rather than an empty wrapper.
     */
    public CompositeData get(final Object... vals) {
        final javax.management.openmbean.CompositeData val = getTabularData().get(vals);

        if (val == null) {
            return null;
        }

        return new CompositeData("", val);
    }


    public List<String> getIndexNames() {
        return getTabularType().getIndexNames();
    }


    @Hidden
    public static String describe(final TabularType tabularType, final int depth) {
        final PrintString ps = new PrintString();

        // One index name prints "Index name: id"; two print "Index names: a, b".
        ps.printf("%sIndex name%s: %s\n",
                  getPrefix(depth),
                  tabularType.getIndexNames().size() == 1 ? "" : "s",
                  Joiner.on(", ").join(tabularType.getIndexNames()));

        // Each row column becomes a "key,type" pair, which is split at the comma into two
        // fixed-width columns and sorted before printing.
        final FixedWidthColumns openAttribs = new FixedWidthColumns(2, ",", getPrefix(depth));
        final CompositeType compsiteType = tabularType.getRowType();
        for (final String key : compsiteType.keySet()) {
            openAttribs.add(String.format("%s,%s", key, getTypeName(compsiteType.getType(key))));
        }

        ps.print(openAttribs.sort());

        return ps.toString();
    }


    @Override
    public String toString() {
        final PrintString ps = new PrintString();

        // The header line is skipped when the attribute name is null or empty, as it is for rows
        // returned by get.
        if (!Strings.isNullOrEmpty(getAttribName())) {
            ps.printf("%s:\n", getAttribName());
        }

        for (final Object obj : getTabularData().values()) {
            final CompositeData compositeData = new CompositeData("", (javax.management.openmbean.CompositeData) obj);
            ps.println(compositeData);
        }

        return ps.toString();
    }
}
