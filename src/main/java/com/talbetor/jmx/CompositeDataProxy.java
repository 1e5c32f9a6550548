/*
 * Lets the scripting layer treat CompositeData values as objects: field access reads one key from
 * the composite data, describe lists its item names with their simple type names, and toString
 * renders either one value or a numbered array of them. Each method casts the wrapped value to
 * CompositeData, so the proxy only works for wrappers holding that type.
 */
package com.talbetor.jmx;

import com.talbetor.shellobjects.CompositeData;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.type.PojoSerializer;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.NoSuchAttributeException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.FixedWidthColumns;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;


import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;

public class CompositeDataProxy
    extends TypeProxy {
  public CompositeDataProxy() {
    super(new PojoSerializer(CompositeDataSupport.class), false);
  }

  public Class<CompositeData> getProxyClass() {
    return CompositeData.class;
  }

  @SuppressWarnings("unchecked")
  public Object getFieldValue(final GenericExpr expr, final String fieldName)
      throws StatementException {
    Utils.checkNotNull(expr, "Expr");
    Utils.checkNotNullOrEmpty(fieldName, "Attribute name");

    // A missing key raises NoSuchAttributeException instead of returning null, so a script can
    // tell an absent item from one whose stored value is null.
    final CompositeData compositeData = (CompositeData) expr.getValue();
    if (compositeData.containsKey(fieldName)) {
      return compositeData.get(fieldName);
    } else {
      throw new NoSuchAttributeException(fieldName);
    }
  }

  public String describe(final String name, final ObjectWrapper wrapper)
      throws StatementException {
    Utils.checkNotNull(wrapper, "ObjectValue");

    final FixedWidthColumns cols = new FixedWidthColumns(2, ",", "\t");
    final CompositeData cdata = (CompositeData) wrapper.getObjectValue();
    final CompositeType ctype = cdata.getCompositeType();
    for (final String key : ctype.keySet())
      cols.add(String.format("%s,%s", key, Utils.getSimpleClassName(ctype.getType(key).getTypeName())));
    return cols.sort().toString();
  }

  public String toString(final ObjectWrapper wrapper)
      throws StatementException {
    Utils.checkNotNull(wrapper, "ObjectValue");

    if (wrapper.isArray()) {
      final CompositeData[] array = (CompositeData[]) wrapper.getObjectValue();
      int i = 0;
      final PrintString ps = new PrintString();
      if (array.length == 0)
        ps.print("No CompositeData array elements.");
      else {
        for (final CompositeData compositeData : array) {
          final String str = compositeData.toString();
          // An element whose text spans several lines starts on the line below its index, as "[0]"
          // then the text, while a one-line element stays beside it, as "[1] text".
          ps.printf("[%d]%s%s\n", i++, (str.contains("\n")) ? "\n" : " ", str);
        }
      }
      return ps.toString();
    } else {
      final CompositeData compositeData = (CompositeData) wrapper.getObjectValue();
      return compositeData.toString();
    }
  }
}
