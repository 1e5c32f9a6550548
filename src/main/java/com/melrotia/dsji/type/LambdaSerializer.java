/*
 * Converts lambda expressions to and from text: serialize stores each value's toString, and
 * deserialize parses each string back through the session grammar's evalLambda. Arrays map element
 * by element between String[] and LambdaExpr[], keeping the same length and leaving null entries
 * null.
 */
package com.melrotia.dsji.type;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.polydsl.grammar.StatementException;

public class LambdaSerializer<T extends LambdaExpr> extends Serializer<T> {

  public LambdaSerializer(Class<T> serializationClazz, String serializationName) {
    super(serializationClazz, serializationName);
  }

  @Override
  public final Object serialize(final DsjiSessionContext userContext,
                                final Reference reference)
      throws StatementException {
    if (reference.isAnArray()) {
      // Array references must hold an Object[] value; e.g. two lambdas and a null give a
      // three-element String[] whose last entry is null.
      final Object[] objs = (Object[])reference.getExpr().getValue();
      final String[] lambdas = new String[objs.length];
      for (int i = 0; i < lambdas.length; i++)
        lambdas[i] = (objs[i] != null) ? objs[i].toString() : null;
      return lambdas;
    }
    else {
      final Object val = reference.getExpr().getValue();
      return (val != null) ? val.toString() : null;
    }
  }

  @Override
  public final Object deserialize(final DsjiSessionContext userContext,
                                  final DsjiSerializedVariable value)
      throws StatementException {
    if (value.isAnArray()) {
      // The stored object must be a String[] for arrays and a String otherwise; any other type
      // fails these casts with ClassCastException.
      final String[] vals = (String[])value.getValueAsObject();
      final LambdaExpr[] lambdas = new LambdaExpr[vals.length];
      for (int i = 0; i < vals.length; i++)
        lambdas[i] = (vals[i] != null) ? userContext.getGrammar().evalLambda(userContext, vals[i]) : null;
      return lambdas;
    }
    else {
      final String text = (String)value.getValueAsObject();
      return (text != null) ? userContext.getGrammar().evalLambda(userContext, text) : null;
    }
  }
}
