/*
 * Type proxy that lets shell expressions handle TabularData values. It exposes no fields,
 * describes a value by the columns of its row type, and renders either a single value or an array
 * of them as text, using each element's own toString.
 */
package com.talbetor.jmx;

import com.talbetor.shellobjects.TabularData;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.type.PojoSerializer;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.NoSuchAttributeException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.FixedWidthColumns;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import javax.management.openmbean.CompositeType;
import javax.management.openmbean.TabularDataSupport;

public class TabularDataProxy
    extends TypeProxy
{
    public TabularDataProxy()
    {
        super(new PojoSerializer(TabularDataSupport.class), false);
    }

    public Class<TabularData> getProxyClass()
    {
        return TabularData.class;
    }

    @Override
    public Object getFieldValue(GenericExpr expr, String fieldName)
            throws StatementException
    {
        Utils.checkNotNull(expr, "Expr");
        Utils.checkNotNullOrEmpty(fieldName, "Attribute name");

        // Both arguments are checked first, then every field name is rejected, since no attributes
        // are exposed.
        throw new NoSuchAttributeException(fieldName);
    }

    public String describe(String arg, final ObjectWrapper wrapper)
            throws StatementException
    {
        Utils.checkNotNull(wrapper, "ObjectValue");

        // Each entry added below is a "key,type" pair for a two-column layout, and the entries are
        // sorted before rendering.
        final FixedWidthColumns cols = new FixedWidthColumns(2, ",", "\t");

        // The columns of the table's rows
        final TabularData tdata = (TabularData) wrapper.getObjectValue();

        final CompositeType ctype = tdata.getTabularType().getRowType();

        for (final String key : ctype.keySet())
        {
            cols.add(String.format("%s,%s", key, Utils.getSimpleClassName(ctype.getType(key).getTypeName())));
        }

        return cols.sort().toString();
    }

    @Override
    public String toString(ObjectWrapper wrapper)
            throws StatementException
    {
        Utils.checkNotNull(wrapper, "ObjectValue");

        if (wrapper.isArray())
        {
            final TabularData[] array = (TabularData[]) wrapper.getObjectValue();
            int i = 0;
            final PrintString ps = new PrintString();

            // An empty array yields a fixed message rather than an empty string.
            if (array.length == 0)
            {
                ps.print("No TabularData array elements.");
            }
            else
            {
                for (final TabularData tabularData : array)
                {
                    final String str = tabularData.toString();
                    // The index is followed by a newline when the element's text spans several
                    // lines, otherwise by a space, e.g. "[0] text".
                    ps.printf("[%d]%s%s\n", i++, (str.contains("\n")) ? "\n" : " ", str);
                }
            }

            return ps.toString();
        }
        else
        {
            final TabularData tabularData = (TabularData) wrapper.getObjectValue();
            return tabularData.toString();
        }
    }
}
