/*
 * Provides one shared type proxy for the null value, reachable only through NULL_PROXY because the
 * constructor is private. Its serializer returns null in both directions, and toString and
 * describe produce fixed text instead of reading the wrapper.
 */
package com.melrotia.dsji.type;

import com.google.common.base.Strings;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.polydsl.grammar.StatementException;

public class NullProxy extends PojoProxy<NullValue> {

  private static final Serializer SERIALIZER = new Serializer<NullValue>(NullValue.class, "NullValue") {

    @Override
    public Object serialize(final DsjiSessionContext userContext,
                            final Reference reference) {
      return null;
    }

    @Override
    public Object deserialize(final DsjiSessionContext userContext,
                              final DsjiSerializedVariable value) {
      return null;
    }
  };

  public static final TypeProxy NULL_PROXY = new NullProxy();

  private NullProxy() {
    super(SERIALIZER, NullValue.class, false);
  }

  @Override
  public Class<NullValue> getProxyClass() {
    return NullValue.class;
  }

  @Override
  public String toString(final ObjectWrapper wrapper)
      throws StatementException {
    return "null";
  }

  @Override
  public String describe(final String name, final ObjectWrapper wrapper)
      throws StatementException {
    // A null or empty name gives "null value"; a name such as "x" gives "x is a null value".
    if (Strings.isNullOrEmpty(name)) {
      return "null value";
    }
    else {
      return String.format("%s is a null value", name);
    }
  }
}
