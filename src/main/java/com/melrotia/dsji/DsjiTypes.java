/*
 * Enum of type proxies that TypeManager reads through EnumHasTypeProxy, one TypeProxy per
 * constant. Collection types are wrapped by class alone. Variables and Logger use serializers from
 * DsjiSerializers, the lambda types use a LambdaSerializer with a label, and the JMX notification
 * classes use a plain PojoSerializer. Value-like types add a true flag. Each primitive and its
 * wrapper class get the same array and field setters from PrimitiveTypes.
 */
package com.melrotia.dsji;

import com.melrotia.dsji.grammar.expr.LambdaBody;
import com.melrotia.dsji.grammar.expr.MethodPointer;
import com.melrotia.dsji.shellobjects.LambdaOutput;
import com.melrotia.dsji.type.LambdaSerializer;
import com.melrotia.dsji.type.NullProxy;
import com.melrotia.dsji.type.PojoProxy;
import com.melrotia.dsji.type.PojoSerializer;
import com.melrotia.dsji.type.PrimitiveTypes;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.type.TypeProxy;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanServerNotification;
import javax.management.Notification;
import javax.management.ObjectName;

public enum DsjiTypes
        implements TypeManager.EnumHasTypeProxy {

    /**
     * Uses the shared NullProxy instance instead of a new PojoProxy.
     */
    Null(NullProxy.NULL_PROXY),
    /**
     * Inside this enum, a name like List in an expression means the constant, but in a class
     * literal such as List.class it still means the type.
     */
    Collection(new PojoProxy<>(Collection.class)),
    List(new PojoProxy<>(List.class)),
    ArrayList(new PojoProxy<>(ArrayList.class)),
    Set(new PojoProxy<>(Set.class)),
    HashSet(new PojoProxy<>(HashSet.class)),
    Map(new PojoProxy<>(Map.class)),
    HashMap(new PojoProxy<>(HashMap.class)),
    /**
     * Variables passes the result of getSerializer(), while Logger passes the DsjiSerializers
     * constant itself.
     */
    Variables(new PojoProxy<>(DsjiSerializers.Variables.getSerializer())),
    Logger(new PojoProxy<>(DsjiSerializers.Logger)),
    LambdaOutput(new PojoProxy<>(LambdaOutput.class)),
    /**
     * Both lambda kinds share LambdaSerializer and differ only in the class and the label string.
     */
    LambdaBody(new PojoProxy<>(new LambdaSerializer(LambdaBody.class, "LambdaBody"))),
    MethodPointer(new PojoProxy<>(new LambdaSerializer(MethodPointer.class, "MethodPointer"))),
    Notification(new PojoProxy<>(new PojoSerializer(Notification.class))),
    AttributeChangeNotification(new PojoProxy<>(new PojoSerializer(AttributeChangeNotification.class))),
    MBeanServerNotification(new PojoProxy<>(new PojoSerializer(MBeanServerNotification.class))),
    /**
     * Only these seven entries, ObjectName through BigDecimal, pass true as the extra argument.
     */
    ObjectName(new PojoProxy<>(new PojoSerializer(ObjectName.class), true)),
    Timestamp(new PojoProxy<>(new PojoSerializer(Timestamp.class), true)),
    Class(new PojoProxy<>(new PojoSerializer(Class.class))),
    String(new PojoProxy<>(new PojoSerializer(String.class), true)),
    Date(new PojoProxy<>(new PojoSerializer(Date.class), true)),
    Number(new PojoProxy<>(new PojoSerializer(Number.class), true)),
    BigInteger(new PojoProxy<>(new PojoSerializer(BigInteger.class), true)),
    BigDecimal(new PojoProxy<>(new PojoSerializer(BigDecimal.class), true)),

    /**
     * Wrapper and primitive entries of one kind share setters; for example INTEGER (Integer.class)
     * and INTEGER_P (int.class) both use intArraySetter and intFieldSetter.
     */
    CHARACTER(new PojoProxy<>(new PojoSerializer(Character.class), PrimitiveTypes.charArraySetter, PrimitiveTypes.charFieldSetter)),
    CHARACTER_P(new PojoProxy<>(new PojoSerializer(char.class), PrimitiveTypes.charArraySetter, PrimitiveTypes.charFieldSetter)),
    BOOLEAN(new PojoProxy<>(new PojoSerializer(Boolean.class), PrimitiveTypes.booleanArraySetter, PrimitiveTypes.booleanFieldSetter)),
    BOOLEAN_P(new PojoProxy<>(new PojoSerializer(boolean.class), PrimitiveTypes.booleanArraySetter, PrimitiveTypes.booleanFieldSetter)),
    BYTE(new PojoProxy<>(new PojoSerializer(Byte.class), PrimitiveTypes.byteArraySetter, PrimitiveTypes.byteFieldSetter)),
    BYTE_P(new PojoProxy<>(new PojoSerializer(byte.class), PrimitiveTypes.byteArraySetter, PrimitiveTypes.byteFieldSetter)),
    SHORT(new PojoProxy<>(new PojoSerializer(Short.class), PrimitiveTypes.shortArraySetter, PrimitiveTypes.shortFieldSetter)),
    SHORT_P(new PojoProxy<>(new PojoSerializer(short.class), PrimitiveTypes.shortArraySetter, PrimitiveTypes.shortFieldSetter)),
    INTEGER(new PojoProxy<>(new PojoSerializer(Integer.class), PrimitiveTypes.intArraySetter, PrimitiveTypes.intFieldSetter)),
    INTEGER_P(new PojoProxy<>(new PojoSerializer(int.class), PrimitiveTypes.intArraySetter, PrimitiveTypes.intFieldSetter)),
    LONG(new PojoProxy<>(new PojoSerializer(Long.class), PrimitiveTypes.longArraySetter, PrimitiveTypes.longFieldSetter)),
    LONG_P(new PojoProxy<>(new PojoSerializer(long.class), PrimitiveTypes.longArraySetter, PrimitiveTypes.longFieldSetter)),
    FLOAT(new PojoProxy<>(new PojoSerializer(Float.class), PrimitiveTypes.floatArraySetter, PrimitiveTypes.floatFieldSetter)),
    FLOAT_P(new PojoProxy<>(new PojoSerializer(float.class), PrimitiveTypes.floatArraySetter, PrimitiveTypes.floatFieldSetter)),
    DOUBLE(new PojoProxy<>(new PojoSerializer(Double.class), PrimitiveTypes.doubleArraySetter, PrimitiveTypes.doubleFieldSetter)),
    DOUBLE_P(new PojoProxy<>(new PojoSerializer(double.class), PrimitiveTypes.doubleArraySetter, PrimitiveTypes.doubleFieldSetter));

    /**
     * Enums serialize by constant name only, so this field is never written; transient makes that
     * explicit.
     */
    private final transient TypeProxy typeProxy;

    DsjiTypes(final TypeProxy typeProxy) {
        this.typeProxy = typeProxy;
    }

    @Override
    public TypeProxy getTypeProxy() {
        return this.typeProxy;
    }
}
