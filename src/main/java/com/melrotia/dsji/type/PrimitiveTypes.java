/*
 * Holds shared ArraySetter and FieldSetter instances for the eight primitive types, plus a numeric
 * cast helper. Each setter unboxes the incoming Object by casting to exactly one wrapper class and
 * writes it through the matching typed reflection call, so no conversion between numeric types
 * happens there. cast is where a boxed char or number is converted to another primitive width.
 */
package com.melrotia.dsji.type;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

@SuppressWarnings("ConstantConditions")
public final class PrimitiveTypes {
    /**
     * Static holder only; no instances.
     */
    private PrimitiveTypes() {
    }

    /**
     * Expects a Character: any other wrapper throws ClassCastException and null throws
     * NullPointerException on unboxing; Array.setChar also throws if the index is out of range.
     */
    public static final TypeProxy.ArraySetter charArraySetter =
            new TypeProxy.ArraySetter() {
                @Override
                public void setArrayValue(final Object array,
                                          final int index,
                                          final Object rhs) {

                    Array.setChar(array, index, (Character) rhs);
                }
            };
    /**
     * Field counterpart; lhs is the instance owning the field, and the field's type must be able
     * to take a char.
     */
    public static final TypeProxy.FieldSetter charFieldSetter =
            new TypeProxy.FieldSetter() {
                @Override
                public void setFieldValue(final Field field,
                                          final Object lhs,
                                          final Object rhs) throws IllegalAccessException {

                    field.setChar(lhs, (Character) rhs);
                }
            };
    /**
     * Boolean only; Array.setBoolean allows no widening, so the target must be a boolean array.
     */
    public static final TypeProxy.ArraySetter booleanArraySetter =
            new TypeProxy.ArraySetter() {
                @Override
                public void setArrayValue(final Object array,
                                          final int index,
                                          final Object rhs) {

                    Array.setBoolean(array, index, (Boolean) rhs);
                }
            };
    public static final TypeProxy.FieldSetter booleanFieldSetter =
            new TypeProxy.FieldSetter() {
                @Override
                public void setFieldValue(final Field field,
                                          final Object lhs,
                                          final Object rhs) throws IllegalAccessException {

                    field.setBoolean(lhs, (Boolean) rhs);
                }
            };
    /**
     * Byte only; an Integer holding a small value still fails the cast.
     */
    public static final TypeProxy.ArraySetter byteArraySetter =
            new TypeProxy.ArraySetter() {
                @Override
                public void setArrayValue(final Object array,
                                          final int index,
                                          final Object rhs) {

                    Array.setByte(array, index, (Byte) rhs);
                }
            };
    /**
     * Byte only, written with Field.setByte on the lhs instance.
     */
    public static final TypeProxy.FieldSetter byteFieldSetter =
            new TypeProxy.FieldSetter() {
                @Override
                public void setFieldValue(final Field field,
                                          final Object lhs,
                                          final Object rhs) throws IllegalAccessException {
                    field.setByte(lhs, (Byte) rhs);
                }
            };
    /**
     * Short only; a Byte or Integer rhs fails the cast.
     */
    public static final TypeProxy.ArraySetter shortArraySetter =
            new TypeProxy.ArraySetter() {
                @Override
                public void setArrayValue(final Object array,
                                          final int index,
                                          final Object rhs) {

                    Array.setShort(array, index, (Short) rhs);
                }
            };
    /**
     * Short only, written with Field.setShort.
     */
    public static final TypeProxy.FieldSetter shortFieldSetter =
            new TypeProxy.FieldSetter() {
                @Override
                public void setFieldValue(final Field field,
                                          final Object lhs,
                                          final Object rhs) throws IllegalAccessException {

                    field.setShort(lhs, (Short) rhs);
                }
            };
    /**
     * An Integer 5 fits, but a Long 5 fails the cast even though the value would fit in an int.
     */
    public static final TypeProxy.ArraySetter intArraySetter =
            new TypeProxy.ArraySetter() {
                @Override
                public void setArrayValue(final Object array,
                                          final int index,
                                          final Object rhs) {

                    Array.setInt(array, index, (Integer) rhs);
                }
            };
    /**
     * Integer only, written with Field.setInt.
     */
    public static final TypeProxy.FieldSetter intFieldSetter =
            new TypeProxy.FieldSetter() {
                @Override
                public void setFieldValue(final Field field,
                                          final Object lhs,
                                          final Object rhs) throws IllegalAccessException {

                    field.setInt(lhs, (Integer) rhs);
                }
            };
    /**
     * Long only; an Integer rhs throws ClassCastException rather than widening, so a number of
     * another width must go through cast first.
     */
    public static final TypeProxy.ArraySetter longArraySetter =
            new TypeProxy.ArraySetter() {
                @Override
                public void setArrayValue(final Object array,
                                          final int index,
                                          final Object rhs) {

                    Array.setLong(array, index, (Long) rhs);
                }
            };
    /**
     * Long only, written with Field.setLong.
     */
    public static final TypeProxy.FieldSetter longFieldSetter =
            new TypeProxy.FieldSetter() {
                @Override
                public void setFieldValue(final Field field,
                                          final Object lhs,
                                          final Object rhs) throws IllegalAccessException {
                    field.setLong(lhs, (Long) rhs);
                }
            };
    /**
     * Float only; a Double rhs fails the cast.
     */
    public static final TypeProxy.ArraySetter floatArraySetter =
            new TypeProxy.ArraySetter() {
                @Override
                public void setArrayValue(final Object array,
                                          final int index,
                                          final Object rhs) {

                    Array.setFloat(array, index, (Float) rhs);
                }
            };
    /**
     * Float only, written with Field.setFloat.
     */
    public static final TypeProxy.FieldSetter floatFieldSetter =
            new TypeProxy.FieldSetter() {
                @Override
                public void setFieldValue(final Field field,
                                          final Object lhs,
                                          final Object rhs) throws IllegalAccessException {
                    field.setFloat(lhs, (Float) rhs);
                }
            };
    /**
     * Double only; a Float or Integer rhs fails the cast.
     */
    public static final TypeProxy.ArraySetter doubleArraySetter =
            new TypeProxy.ArraySetter() {
                @Override
                public void setArrayValue(final Object array,
                                          final int index,
                                          final Object rhs) {
                    Array.setDouble(array, index, (Double) rhs);
                }
            };
    /**
     * Double only, written with Field.setDouble.
     */
    public static final TypeProxy.FieldSetter doubleFieldSetter =
            new TypeProxy.FieldSetter() {
                @Override
                public void setFieldValue(final Field field,
                                          final Object lhs,
                                          final Object rhs) throws IllegalAccessException {

                    field.setDouble(lhs, (Double) rhs);
                }
            };

    /**
     * Converts a non-null boxed char or number to a boxed value of castClass by Java's primitive
     * conversion rules; only byte, short, int, long, float and double targets are handled, and
     * anything else, or a non-numeric object, ends in ClassCastException.
     */
    public static Object cast(final Class<?> castClass,
                              final Object object) {

        final Class<?> clazz = object.getClass();
        // Take all types of number and cast to all other primitive types
        if (clazz.equals(Character.class)) {
            final char c = (Character) object;
            // A char converts by its code: 'A' to int gives 65.
            if (castClass.equals(byte.class)) {
                return (byte) c;
            } else if (castClass.equals(short.class)) {
                return (short) c;
            } else if (castClass.equals(int.class)) {
                return (int) c;
            } else if (castClass.equals(long.class)) {
                return (long) c;
            } else if (castClass.equals(float.class)) {
                return (float) c;
            } else if (castClass.equals(double.class)) {
                return (double) c;
            }
        } else if (Number.class.isAssignableFrom(clazz)) {
            final Number n = (Number) object;
            // Narrowing wraps or truncates: Integer 300 to byte gives 44, and Double 3.9 to int
            // gives 3.
            if (castClass.equals(byte.class)) {
                return n.byteValue();
            } else if (castClass.equals(short.class)) {
                return n.shortValue();
            } else if (castClass.equals(int.class)) {
                return n.intValue();
            } else if (castClass.equals(long.class)) {
                return n.longValue();
            } else if (castClass.equals(float.class)) {
                return n.floatValue();
            } else if (castClass.equals(double.class)) {
                return n.doubleValue();
            }
        }
        // Also reached for Character to char and for any boolean target, which have no branch.
        throw new ClassCastException();
    }
}
