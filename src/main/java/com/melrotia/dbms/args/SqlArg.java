/*
 * Holds one named value to be bound into a JDBC PreparedStatement, with a ValueType tag that
 * records which setter to use. Subclasses fill the name, value and tag through the overloaded
 * setAttribValuePair methods, which pick the tag from the Java type of the argument. The Object
 * overload routes a value by its runtime class to the typed overloads. applyValue later reads the
 * tag and calls the matching PreparedStatement setter at a given parameter index.
 */
package com.melrotia.dbms.args;

import com.melrotia.dbms.query.PersistableEnum;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public abstract class SqlArg
        implements Serializable {
    private static final long serialVersionUID = 1654274568111291276L;

    /**
     * Constant, Embedded and Unknown are never chosen by the setters here; they can only arrive
     * through the package-private setType, and applyValue throws for all three.
     */
    public enum ValueType {
        Boolean, Byte, Short, Integer, Long, Double, Float,
        String, Timestamp, Bytes, PersistableEnum,
        Constant, Embedded, Unknown
    }

    /**
     * Null until a setter runs; applyValue switches on it, and a switch on a null enum throws
     * NullPointerException.
     */
    private ValueType type = null;
    private String attribName = null;
    /**
     * Primitive values are boxed on the way in, which is why applyValue casts to wrapper classes
     * before unboxing.
     */
    private Object value = null;

    protected SqlArg() {
    }

    /**
     * Seeds a default value so the tag is known before a real value is set: numbers get zero,
     * Boolean gets true, and String, Timestamp and PersistableEnum get null. Object.class is
     * treated as a null String. For example, ("age", Integer.class) gives tag Integer and value 0.
     * Any other class, byte[].class included, throws IllegalArgumentException; byte arrays use the
     * other constructor.
     */
    protected <T> SqlArg(final String attribName,
                         final Class<T> clazz) {
        if (clazz == String.class)
            setAttribValuePair(attribName, (String)null);
        else if (clazz == Boolean.class)
            setAttribValuePair(attribName, true);
        else if (clazz == Byte.class)
            setAttribValuePair(attribName, (byte)0);
        else if (clazz == Short.class)
            setAttribValuePair(attribName, (short)0);
        else if (clazz == Integer.class)
            setAttribValuePair(attribName, 0);
        else if (clazz == Long.class)
            setAttribValuePair(attribName, 0L);
        else if (clazz == Float.class)
            setAttribValuePair(attribName, 0.0f);
        else if (clazz == Double.class)
            setAttribValuePair(attribName, 0.0);
        else if (clazz == java.sql.Timestamp.class)
            setAttribValuePair(attribName, (java.sql.Timestamp)null);
        else if (clazz == PersistableEnum.class)
            setAttribValuePair(attribName, (PersistableEnum)null);
        else if (clazz == Object.class)
            setAttribValuePair(attribName, (String)null);
        else
            throw new IllegalArgumentException("Unsupported type: " + clazz.getName() + " as InsertStmtArg");
    }

    protected SqlArg(final String attribName, final byte[] val) {
        setAttribValuePair(attribName, val);
    }

    /**
     * Each typed overload sets the name, value and tag together, so the tag matches the wrapper
     * class that applyValue casts to. setValue is public and leaves the tag unchanged, so a value
     * set there must already have the class the tag expects.
     */
    protected final void setAttribValuePair(final String attribName,
                                            final boolean val) {
        setAtttribName(attribName);
        setValue(val);
        setType(ValueType.Boolean);
    }

    protected final void setAttribValuePair(final String attribName,
                                            final byte val) {
        setAtttribName(attribName);
        setValue(val);
        setType(ValueType.Byte);
    }

    protected final void setAttribValuePair(final String attribName,
                                            final short val) {
        setAtttribName(attribName);
        setValue(val);
        setType(ValueType.Short);
    }

    protected final void setAttribValuePair(final String attribName,
                                            final int val) {
        setAtttribName(attribName);
        setValue(val);
        setType(ValueType.Integer);
    }

    protected final void setAttribValuePair(final String attribName,
                                            final long val) {
        setAtttribName(attribName);
        setValue(val);
        setType(ValueType.Long);
    }

    protected final void setAttribValuePair(final String attribName,
                                            final double val) {
        setAtttribName(attribName);
        setValue(val);
        setType(ValueType.Double);
    }

    protected final void setAttribValuePair(final String attribName,
                                            final float val) {
        setAtttribName(attribName);
        setValue(val);
        setType(ValueType.Float);
    }

    protected final void setAttribValuePair(final String attribName,
                                            final String val) {
        setAtttribName(attribName);
        setValue(val);
        setType(ValueType.String);
    }

    protected final void setAttribValuePair(final String attribName,
                                            final byte[] val) {
        setAtttribName(attribName);
        setValue(val);
        setType(ValueType.Bytes);
    }

    protected final void setAttribValuePair(final String attribName,
                                            final java.sql.Timestamp val) {
        setAtttribName(attribName);
        setValue(val);
        setType(ValueType.Timestamp);
    }

    protected final void setAttribValuePair(final String attribName,
                                            final PersistableEnum val) {
        setAtttribName(attribName);
        setValue(val);
        setType(ValueType.PersistableEnum);
    }

    /**
     * Null is stored as a String-tagged null, which binds as setString with null. PersistableEnum
     * is tested before Enum, so a value that is both is stored as its integer, not its name. Any
     * other enum is stored as its name, so a constant RED becomes the String "RED". Wrapper
     * objects are unboxed into their primitive overloads.
     */
    protected final void setAttribValuePair(final String attribName,
                                            final Object val) {
        if (val == null)
            setAttribValuePair(attribName, (String)null);
        else if (val instanceof String)
            setAttribValuePair(attribName, (String)val);
        else if (val instanceof java.sql.Timestamp)
            setAttribValuePair(attribName, (java.sql.Timestamp)val);
        else if (val instanceof byte[])
            setAttribValuePair(attribName, (byte[])val);
        else if (val instanceof Boolean)
            setAttribValuePair(attribName, ((Boolean)val).booleanValue());
        else if (val instanceof Byte)
            setAttribValuePair(attribName, ((Byte)val).byteValue());
        else if (val instanceof Short)
            setAttribValuePair(attribName, ((Short)val).shortValue());
        else if (val instanceof Integer)
            setAttribValuePair(attribName, ((Integer)val).intValue());
        else if (val instanceof Long)
            setAttribValuePair(attribName, ((Long)val).longValue());
        else if (val instanceof Double)
            setAttribValuePair(attribName, ((Double)val).doubleValue());
        else if (val instanceof Float)
            setAttribValuePair(attribName, ((Float)val).floatValue());
        else if (val instanceof PersistableEnum)
            setAttribValuePair(attribName, (PersistableEnum)val);
        else if (val instanceof Enum)
            setAttribValuePair(attribName, ((Enum) val).name());
        else
            throw new IllegalArgumentException("Unsupported type: " + val.getClass().getName()
                                               + " for attribute: " + attribName + " in setAttribValuePair()");
    }

    private ValueType getType() {
        return type;
    }

    public String getAttribName() {
        return this.attribName;
    }

    /**
     * True only after setType(ValueType.Constant) has been called from this package or a subclass,
     * since no setter here picks that tag.
     */
    public boolean isConstant() {
        return getType() == ValueType.Constant;
    }

    /**
     * Package-private, like setType, so only code in this package can change the name or tag
     * alone.
     */
    void setAtttribName(final String attribName) {
        this.attribName = attribName;
    }

    public void setValue(final Object objectVal) {
        this.value = objectVal;
    }

    void setType(final ValueType type) {
        this.type = type;
    }

    /**
     * k is the JDBC parameter index, which starts at 1. Only the String, Bytes, Timestamp and
     * PersistableEnum tags accept a null value. With any primitive tag, a null value throws
     * NullPointerException at unboxing.
     */
    public void applyValue(final int k, final PreparedStatement ps)
            throws SQLException {
        switch (getType()) {
            case String:
                ps.setString(k, (String)value);
                break;
            case Boolean:
                final boolean val = ((Boolean)value).booleanValue();
                ps.setBoolean(k, val);
                break;
            case Byte:
                ps.setByte(k, ((Byte)value).byteValue());
                break;
            case Short:
                ps.setShort(k, ((Short)value).shortValue());
                break;
            case Integer:
                ps.setInt(k, ((Integer)value).intValue());
                break;
            case Long:
                ps.setLong(k, ((Long)value).longValue());
                break;
            case Double:
                ps.setDouble(k, ((Double)value).doubleValue());
                break;
            case Float:
                ps.setFloat(k, ((Float)value).floatValue());
                break;
            case Bytes:
                ps.setBytes(k, (byte[])value);
                break;
            case Timestamp:
                ps.setTimestamp(k, (java.sql.Timestamp)value);
                break;
            case PersistableEnum:
                // The enum is bound as its integer getValue, so a null is bound as an SQL NULL of
                // type INTEGER to match.
                if (value == null)
                    ps.setNull(k, java.sql.Types.INTEGER);
                else
                    ps.setInt(k, ((PersistableEnum)value).getValue());
                break;
            // Reached for the Constant, Embedded and Unknown tags.
            default:
                throw new IllegalArgumentException("In applyValue() parameter " + this.attribName
                                                   + " not assigned value.  Has type: " + this.type);

        }
    }
}
