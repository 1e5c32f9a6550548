/*
 * Wraps a TypeProxy for use as a shell object; the second constructor resolves a simple class name
 * through the session's type manager and may throw UnsupportedTypeException. getClassName returns
 * the proxy's abbreviation, while toString returns the simple name of its proxy class.
 */
package com.melrotia.dsji.shellobjects;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.UnsupportedTypeException;
import com.melrotia.util.Hidden;

public class Type {
  private final TypeProxy typeProxy;

  @Hidden
  public Type(final TypeProxy typeProxy) {
    this.typeProxy = typeProxy;
  }

  @Hidden
  public Type(final DsjiSessionContext sessionContext,
               final String className)
      throws UnsupportedTypeException {
    this(sessionContext.getTypeManager().getTypeProxyForSimpleClassName(className));
  }

  @Hidden
  public TypeProxy getTypeProxy() {
    return this.typeProxy;
  }

  public String getClassName() {
    return getTypeProxy().getClassAbbreviation();
  }

  @Override
  public String toString() {
    return getTypeProxy().getProxyClass().getSimpleName();
  }
}
