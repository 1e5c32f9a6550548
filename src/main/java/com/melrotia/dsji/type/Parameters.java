/*
 * Collects call arguments with their runtime classes so a caller can match them against a method
 * signature. When the target takes varargs, useVarArgParamValues packs the trailing arguments into
 * one typed array, and from then on getAdjustedParamValues returns the packed list instead of the
 * originals. getParamDesc renders the recorded signature as comma-separated simple class names.
 */
package com.melrotia.dsji.type;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.primitives.Primitives;

import java.lang.reflect.Array;
import java.util.List;

public class Parameters {
  /**
   * Null until useVarArgParamValues runs; then it holds the fixed arguments followed by a single
   * vararg array.
   */
  private       List<Object>  varArgValues = null;
  private final List<Object>  originalValues = Lists.newArrayList();
  private final List<Class<?>> paramTypes = Lists.newArrayList();

  public void addParam(final Object val) {
    getOriginalValues().add(val);
    // A null argument is recorded as NullValue.class, so the signature never holds null entries.
    paramTypes.add((val == null) ? NullValue.class : val.getClass());
  }

  public List<Object> getOriginalValues() {
    return this.originalValues;
  }

  public List<Class<?>> getSignature() {
    return this.paramTypes;
  }

  public Class<?>[] getParamTypesAsArray() {
    return getSignature().toArray(new Class<?>[getSignature().size()]);
  }

  public Object[] getAdjustedParamValues() {
    final List<Object> retval = (varArgValues != null) ? varArgValues : originalValues;
    return retval.toArray(new Object[retval.size()]);
  }

  /**
   * Expects the last formal to be an array type and at least formalParams.size() - 1 actuals; with
   * fewer, subList throws. Example: formals (String, int[]) and actuals ("a", 1, 2) give
   * formalsCnt 1, actualsCnt 3, varArgType int and a two-element array {1, 2}, so the adjusted
   * values become ["a", int[]{1, 2}].
   */
  public void useVarArgParamValues(final List<Class<?>> formalParams) {
    final int formalsCnt = formalParams.size() - 1;
    final int actualsCnt = getSignature().size();
    final Class<?> varArgType = formalParams.get(formalsCnt).getComponentType();
    final int varArgArraySize = actualsCnt - formalsCnt;

    final Object varArgArray = Array.newInstance(varArgType, varArgArraySize);

    final List<Object> nonvarargActualsSubList = getOriginalValues().subList(0, formalsCnt);
    final List<Object> varargActualsSubList = getOriginalValues().subList(formalsCnt, actualsCnt);

    int cnt = 0;
    for (final Object obj : varargActualsSubList) {

      // Null fits only a component type that is neither primitive nor enum; otherwise it throws.
      if (obj == null) {
        if ((!varArgType.isPrimitive()) && !varArgType.isEnum())
          Array.set(varArgArray, cnt++, null);
        else
          throw new IllegalArgumentException("Cannot assign null to primitive or enum");
        continue;
      }

      final Class<?> objClass = obj.getClass();

      // Boolean and Character go straight in, and Array.setBoolean or setChar itself throws if the
      // component type differs. For numbers, isAssignableFrom between primitives holds only for
      // the same type, so an Integer fills an int[] but not a long[].
      if (varArgType.isPrimitive()) {
        if (objClass.equals(Boolean.class)) {
          Array.setBoolean(varArgArray, cnt++, (Boolean)obj);
          continue;
        }
        if (objClass.equals(Character.class)) {
          Array.setChar(varArgArray, cnt++, (Character)obj);
          continue;
        }
        if (Number.class.isAssignableFrom(objClass)
            && varArgType.isAssignableFrom(Primitives.unwrap(objClass))) {
          final Number val = (Number)obj;
          if (varArgType == Byte.TYPE) {
            Array.setByte(varArgArray, cnt++, val.byteValue());
            continue;
          }
          if (varArgType == Short.TYPE) {
            Array.setShort(varArgArray, cnt++, val.shortValue());
            continue;
          }
          if (varArgType.equals(Integer.TYPE)) {
            Array.setInt(varArgArray, cnt++, val.intValue());
            continue;
          }
          if (varArgType.equals(Long.TYPE)) {
            Array.setLong(varArgArray, cnt++, val.longValue());
            continue;
          }
          if (varArgType.equals(Float.TYPE)) {
            Array.setFloat(varArgArray, cnt++, val.floatValue());
            continue;
          }
          if (varArgType.equals(Double.TYPE)) {
            Array.setDouble(varArgArray, cnt++, val.doubleValue());
            continue;
          }
        }
      }
      else {
        // Reference component types accept any instance of the component class or a subtype.
        if (varArgType.isAssignableFrom(objClass)) {
          Array.set(varArgArray, cnt++, obj);
          continue;
        }
      }

      // Reached when no branch matched, e.g. a String passed to an int[] parameter.
      throw new IllegalArgumentException("Cannot assign " + objClass + " to " + varArgType);
    }

    final List<Object> varArgValues = Lists.newArrayList();
    varArgValues.addAll(nonvarargActualsSubList);
    varArgValues.add(varArgArray);
    // Replaces any earlier packing; the original values and signature are left unchanged.
    this.varArgValues = varArgValues;
  }

  public Object getParamDesc() {
    // E.g. a signature of String, Integer and a null argument gives "String, Integer, NullValue".
    return Joiner.on(", ").join(Lists.transform(getSignature(), new Function<Class, String>() {
      @Override
      public String apply(final Class clazz) {
        return clazz.getSimpleName();
      }
    }));
  }
}
