/*
 * Wraps a JMX open-type CompositeData for the shell, exposing key lookup and its CompositeType and
 * printing it as an aligned key/value table. The static describe lists a CompositeType's keys with
 * their type names, indented for a given nesting depth.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Strings;
import com.talbetor.jmx.MBeanProxy;
import com.melrotia.util.FixedWidthColumns;
import com.melrotia.util.Hidden;
import com.melrotia.util.PrintString;

import java.lang.reflect.Array;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.TabularDataSupport;

public class CompositeData extends OpenTypeData {

  /**
   * Holds the fully qualified name of the JMX CompositeData interface, which shares its simple
   * name with this class.
   */
  public static final String JMX_COMPOSITE_DATA = javax.management.openmbean.CompositeData.class.getName();

  private final javax.management.openmbean.CompositeData compositeData;

  @Hidden
  public CompositeData(final String attribName, final javax.management.openmbean.CompositeData compositeData) {
    super(attribName);
    this.compositeData = compositeData;
  }

  @Hidden
  private javax.management.openmbean.CompositeData getCompositeData() {
    return compositeData;
  }

  @Hidden
  public boolean containsKey(final String s) {
    return getCompositeData().containsKey(s);
  }

  @Hidden
  public Object get(final String s) {
    return getCompositeData().get(s);
  }

  @Hidden
  public CompositeType getCompositeType() {
    return getCompositeData().getCompositeType();
  }

  @Hidden
  public static String describe(final CompositeType compositeType, final int depth) {
    // Builds two columns split on "," and indented with the prefix for the given depth. The rows
    // are sorted before printing, so keys come out in sorted order, each beside its type name.
    final FixedWidthColumns openAttribs = new FixedWidthColumns(2, ",", getPrefix(depth));
    for (String key : compositeType.keySet())
      openAttribs.add(String.format("%s,%s", key, getTypeName(compositeType.getType(key))));
    return openAttribs.sort().toString();
  }

  public String toString() {

    final PrintString ps = new PrintString();

    if (!Strings.isNullOrEmpty(getAttribName()))
      ps.printf("%s:\n", getAttribName());

    // Each key gets a trailing ":" before the separator; for example, key "size" with value 4 is
    // added as "size:|=|4" and split into two aligned columns.
    final String sep = "|=|";
    final FixedWidthColumns cols = new FixedWidthColumns(2, sep, "\t");

    for (final String key : this.getCompositeType().keySet()) {

      String valStr = null;
      Object obj = getCompositeData().get(key);

      // Values are rendered by kind: null as "null"; nested CompositeDataSupport or
      // TabularDataSupport values by their class simple name only; anything else not an array by
      // its toString.
      if (obj == null)
        valStr = "null";

      else if (obj.getClass().isArray()) {

        // Arrays are summarised by the wrapper class of their first element and by their length.
        // For example, three elements whose first wraps to a class named X give "X[3]"; an empty
        // array prints "array of size zero".
        final int size = Array.getLength(obj);

        if (size == 0)
          valStr = String.format("array of size zero");
        else {
          final Object openTypeWrapper = MBeanProxy.getOpenTypeWrapper("", Array.get(obj, 0));
          valStr = String.format("%s[%d]", openTypeWrapper.getClass().getSimpleName(), size);
        }
      }
      else if (obj instanceof CompositeDataSupport || obj instanceof TabularDataSupport)
        valStr = obj.getClass().getSimpleName();
      else
        valStr = obj.toString();

      cols.add(String.format("%s:%s%s", key, sep, valStr));
    }

    ps.print(cols.sort().toString());

    return ps.toString();
  }
}
