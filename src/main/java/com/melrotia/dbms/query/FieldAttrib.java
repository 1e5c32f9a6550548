/*
 * Describes one mapped field of a persistent class: it ties a reflected Field to a column name, an
 * optional sequence name and a ValueType chosen from the field's Java type. The constructor
 * resolves the ResultSet getter by column label and Field.get once, so callers can invoke them for
 * every row. An embedded field has a nested ClassSchema in place of a column. Values go out
 * through getFieldValue into insert, update and where args, and come back through the setValue
 * overloads. Persistable enums are turned back from their stored int through a lookup map built at
 * construction.
 */
package com.melrotia.dbms.query;

import com.google.common.collect.Maps;
import com.melrotia.dbms.args.InsertArg;
import com.melrotia.dbms.args.SqlArg.ValueType;
import com.melrotia.dbms.args.UpdateArg;
import com.melrotia.dbms.args.WhereArg;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class FieldAttrib {
    private final Field    field;
    private final String   dbName;
    private final String   sequenceName;
    private final ValueType fieldType;
    private final Method   getResultSetValueMethod;  // used to read values from the ResultSet
    private final Method   getFieldValueMethod;      // used to read values from the object field
    private final boolean  isInsertable;
    private final boolean  isPersistableEnum;
    private final ClassSchema        embeddedSchema;
    /**
     * Maps each stored int to its enum constant. It is built only in the PersistableEnum branch
     * and stays null for every other type.
     */
    private       Map<Integer, PersistableEnum> persistableEnumValues = null;

    /**
     * Constructor for an embedded field, which has no column of its own, so the name, sequence and
     * flags are blank or false and there is no ResultSet getter. The nested type's ClassSchema is
     * resolved here, and that call is the source of any SQLException.
     */
    public FieldAttrib(Field field) throws SQLException {
        this.field = field;
        this.dbName = "";
        this.sequenceName = "";
        this.isInsertable = false;
        this.isPersistableEnum = false;
        fieldType = ValueType.Embedded;
        this.embeddedSchema = ClassSchema.getClassSchema(getField().getType(), false);
        this.getResultSetValueMethod = null;
        this.getFieldValueMethod = getGetObjectMethod("get");
    }

    /**
     * Constructor for a column field. The type checks run in order and the first match wins, so
     * the isPersistableEnum flag matters only for types no earlier branch claims. For example, an
     * int field gets Integer and ResultSet.getInt(String), while a char field matches nothing and
     * becomes Unknown.
     */
    public FieldAttrib(Field field, String dbName, String sequenceName, boolean isInsertable, boolean isPersistableEnum) {
        this.field = field;
        this.dbName = dbName;
        this.sequenceName = sequenceName;
        this.isInsertable = isInsertable;
        this.isPersistableEnum = isPersistableEnum;
        this.embeddedSchema = null;

        Class<?> fieldClazz = getField().getType();

        if (fieldClazz == String.class) {
            this.fieldType = ValueType.String;
            this.getResultSetValueMethod = getGetResultSetMethod("getString");
            this.getFieldValueMethod = getGetObjectMethod("get");

        }
        else if (fieldClazz == boolean.class || fieldClazz == Boolean.class) {
            this.fieldType = ValueType.Boolean;
            this.getResultSetValueMethod = getGetResultSetMethod("getBoolean");
            this.getFieldValueMethod = getGetObjectMethod("get");

        }
        else if (fieldClazz == byte.class || fieldClazz == Byte.class) {
            this.fieldType = ValueType.Byte;
            this.getResultSetValueMethod = getGetResultSetMethod("getByte");
            this.getFieldValueMethod = getGetObjectMethod("get");

        }
        else if (fieldClazz == short.class || fieldClazz == Short.class) {
            this.fieldType = ValueType.Short;
            this.getResultSetValueMethod = getGetResultSetMethod("getShort");
            this.getFieldValueMethod = getGetObjectMethod("get");

        }
        else if (fieldClazz == int.class || fieldClazz == Integer.class) {
            this.fieldType = ValueType.Integer;
            this.getResultSetValueMethod = getGetResultSetMethod("getInt");
            this.getFieldValueMethod = getGetObjectMethod("get");

        }
        else if (fieldClazz == long.class || fieldClazz == Long.class) {
            this.fieldType = ValueType.Long;
            this.getResultSetValueMethod = getGetResultSetMethod("getLong");
            this.getFieldValueMethod = getGetObjectMethod("get");

        }
        else if (fieldClazz == double.class || fieldClazz == Double.class) {
            this.fieldType = ValueType.Double;
            this.getResultSetValueMethod = getGetResultSetMethod("getDouble");
            this.getFieldValueMethod = getGetObjectMethod("get");

        }
        else if (fieldClazz == float.class || fieldClazz == Float.class) {
            this.fieldType = ValueType.Float;
            this.getResultSetValueMethod = getGetResultSetMethod("getFloat");
            this.getFieldValueMethod = getGetObjectMethod("get");

        }
        else if (fieldClazz.getName().equals("[B")) {
            this.fieldType = ValueType.Bytes;
            this.getResultSetValueMethod = getGetResultSetMethod("getBytes");
            this.getFieldValueMethod = getGetObjectMethod("get");

        }
        else if (fieldClazz == Timestamp.class) {
            this.fieldType = ValueType.Timestamp;
            this.getResultSetValueMethod = getGetResultSetMethod("getTimestamp");
            this.getFieldValueMethod = getGetObjectMethod("get");

        }
        else if (isPersistableEnum()) {
            this.fieldType = ValueType.PersistableEnum;
            // The enum is stored as an int column, read with getInt and turned back into a
            // constant by getPersistableEnumByValue.
            this.getResultSetValueMethod = getGetResultSetMethod("getInt");
            this.getFieldValueMethod = getGetObjectMethod("get");
            this.persistableEnumValues = Maps.newHashMap();

            // The constants come from getEnumConstants, which returns null for non-enum classes,
            // so the field's declared type must be an enum whose constants implement
            // PersistableEnum.
            final Class<PersistableEnum> enumClazz = (Class<PersistableEnum>) fieldClazz;
            final List<PersistableEnum>  vals      = Arrays.asList(enumClazz.getEnumConstants());

            // If two constants report the same value, the later one in declaration order replaces
            // the earlier one in the map.
            for (final PersistableEnum penum : vals) {
                this.persistableEnumValues.put(penum.getValue(), penum);
            }
        }
        else {
            // Unknown leaves both accessors null, and both getFieldValue and the Object setValue
            // reject it with an SQLException.
            this.fieldType = ValueType.Unknown;
            this.getResultSetValueMethod = null;
            this.getFieldValueMethod = null;
        }
    }

    /**
     * Looks up the ResultSet getter that takes a column label. Every name passed in this class
     * exists on ResultSet, so these callers never reach the null fallback.
     */
    private Method getGetResultSetMethod(String methodName) {
        try {
            return ResultSet.class.getMethod(methodName, String.class);
        }
        catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * It is always asked for "get", which yields Field.get(Object). Invoking that on the Field
     * with the target object reads the field's value.
     */
    private Method getGetObjectMethod(String methodName) {
        try {
            return Field.class.getMethod(methodName, Object.class);
        }
        catch (NoSuchMethodException e) {
            return null;
        }
    }

    public Method getResultSetValueMethod() {
        return this.getResultSetValueMethod;
    }

    private Method getFieldValueMethod() {
        return this.getFieldValueMethod;
    }

    public ValueType getFieldType() {
        return this.fieldType;
    }

    public ClassSchema getEmbeddedSchema() {
        return this.embeddedSchema;
    }

    public boolean isPersistableEnum() {
        return this.isPersistableEnum;
    }

    private Map<Integer, PersistableEnum> getPersistableEnumValues() {
        return this.persistableEnumValues;
    }

    public Field getField() {
        return this.field;
    }

    public String getDbName() {
        return this.dbName;
    }

    public String getSequenceName() {
        return this.sequenceName;
    }

    public String getFieldName() {
        return this.getField().getName();
    }

    public boolean isInsertable() {
        return this.isInsertable;
    }

    /**
     * True only for attributes built by the one-argument constructor.
     */
    public boolean isEmbedded() {
        return this.fieldType == ValueType.Embedded;
    }

    /**
     * Reads this field from obj through the cached accessor. Reflection failures become
     * SQLException carrying only the cause's class name and message, not the cause itself.
     * Unknown is rejected.
     */
    public Object getFieldValue(final Object obj) throws SQLException {

        switch (this.getFieldType()) {

            case String:
            case Timestamp:
            case Bytes:
            case Boolean:
            case Byte:
            case Short:
            case Integer:
            case Long:
            case Double:
            case Float:
            case PersistableEnum:
            case Embedded: {
                try {
                    // Same as getField().get(obj): primitives come back boxed, and an embedded
                    // field yields the nested object itself.
                    return this.getFieldValueMethod().invoke(this.getField(), obj);
                }
                catch (Exception e) {
                    throw new SQLException(e.getClass().getName() + " - " + e.getMessage());
                }
            }

            default: {
                throw new SQLException("Unknown type: " + this.getFieldType() + " for " + this.getFieldName());
            }
        }
    }

    /**
     * Writes val into obj. Reference-typed fields (strings, timestamps, bytes, enums, embedded
     * objects and boxed numbers) are set directly and accept null. The primitive branches unbox by
     * cast, so val must be exactly the field's boxed type: an Integer for an int field. A Long there
     * throws ClassCastException, and null throws NullPointerException.
     */
    public void setValue(final Object obj, final Object val) throws SQLException, IllegalAccessException {

        // Every non-Unknown type that is not primitive goes through Field.set. Unknown always
        // falls to the default branch, so a char field, for example, is never written.
        if (this.getFieldType() != ValueType.Unknown && !this.getField().getType().isPrimitive()) {
            this.getField().set(obj, val);
            return;
        }

        switch (this.getFieldType()) {
            case Boolean: {
                this.getField().setBoolean(obj, (boolean) val);
                break;
            }

            case Byte: {
                this.getField().setByte(obj, (byte) val);
                break;
            }

            case Short: {
                this.getField().setShort(obj, (short) val);
                break;
            }

            case Integer: {
                this.getField().setInt(obj, (int) val);
                break;
            }

            case Long: {
                this.getField().setLong(obj, (long) val);
                break;
            }

            case Double: {
                this.getField().setDouble(obj, (double) val);
                break;
            }

            case Float: {
                this.getField().setFloat(obj, (float) val);
                break;
            }

            default: {
                throw new SQLException("Unknown type: " + this.getFieldType() + " for " + field.getName());
            }
        }
    }

    /**
     * The primitive overloads skip the type switch entirely. Field setters allow widening, so
     * setValue(obj, 5) on a long field stores 5L, while a narrower target such as a short field
     * throws IllegalArgumentException.
     */
    public void setValue(final Object obj, final boolean val) throws IllegalAccessException {
        this.getField().setBoolean(obj, val);
    }

    public void setValue(final Object obj, final byte val) throws IllegalAccessException {
        this.getField().setByte(obj, val);
    }

    public void setValue(final Object obj, final short val) throws IllegalAccessException {
        this.getField().setShort(obj, val);
    }

    public void setValue(final Object obj, final int val) throws IllegalAccessException {
        this.getField().setInt(obj, val);
    }

    public void setValue(final Object obj, final long val) throws IllegalAccessException {
        this.getField().setLong(obj, val);
    }

    public void setValue(final Object obj, final double val) throws IllegalAccessException {
        this.getField().setDouble(obj, val);
    }

    public void setValue(final Object obj, final float val) throws IllegalAccessException {
        this.getField().setFloat(obj, val);
    }

    /**
     * Pairs dbName with the field's current value; getFieldValue may reject the read with an
     * SQLException.
     */
    public InsertArg getInsertArg(Object obj) throws SQLException {
        return new InsertArg(this.getDbName(), this.getFieldValue(obj));
    }

    public UpdateArg getUpdateArg(Object obj) throws SQLException {
        return new UpdateArg(this.getDbName(), this.getFieldValue(obj));
    }

    /**
     * Unlike the insert and update args, this carries only the value and no column name.
     */
    public WhereArg getWhereArg(Object obj) throws SQLException {
        return new WhereArg(this.getFieldValue(obj));
    }

    /**
     * Returns null when no constant has that value. Call it only on PersistableEnum attributes,
     * because for any other attribute the map is null and this throws NullPointerException.
     */
    public Object getPersistableEnumByValue(final int val) {
        return this.getPersistableEnumValues().get(val);
    }

}
