/*
 * Holds an attribute name and offers static helpers that render the items of a JMX CompositeType
 * as sorted name and type columns, indented by tabs according to depth.
 */
package com.talbetor.shellobjects;

import com.google.common.primitives.Primitives;
import com.melrotia.util.FixedWidthColumns;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;

public class OpenTypeData {

  private String attribName;

  @Hidden
  public OpenTypeData(final String attribName) { this.attribName = attribName; }

  public String getAttribName() { return attribName; }

  @Hidden
  public static String describe(final CompositeType compositeType, final int depth) {
    final StringBuilder prefix = new StringBuilder();
    for (int i = 0; i < depth; i++) {
      prefix.append("\t");
    }
    // Two columns split on commas, each line prefixed with the tab indentation (for example, depth
    // 2 gives two tabs); rows are sorted before rendering.
    final FixedWidthColumns openAttribs = new FixedWidthColumns(2, ",", prefix.toString());
    for (final String key : compositeType.keySet()) {
      openAttribs.add(String.format("%s,%s", key, getTypeName(compositeType.getType(key))));
    }
    return openAttribs.sort().toString();
  }

  /**
   * Wrapper class names map to their primitives: java.lang.Integer loads, is a wrapper and becomes
   * int. Type names that are not loadable classes are kept as they are, and every result goes
   * through Utils.getSimpleClassName.
   */
  protected static String getTypeName(final OpenType<?> openType) {
    final String className = openType.getTypeName();
    String retval = className;
    try {
      final Class<?> clazz = Class.forName(className);
      if (Primitives.isWrapperType(clazz)) {
        retval = Primitives.unwrap(clazz).getName();
      }
    }
    catch (ClassNotFoundException e) {
      // Not a loadable class; keep the type name as it is
    }

    return Utils.getSimpleClassName(retval);
  }

  /**
   * Builds the same tabs that describe builds inline; a depth of zero or less gives an empty
   * string.
   */
  protected static String getPrefix(final int depth) {
    final StringBuilder prefix = new StringBuilder();
    for (int i = 0; i < depth; i++) {
      prefix.append("\t");
    }
    return prefix.toString();
  }
}
