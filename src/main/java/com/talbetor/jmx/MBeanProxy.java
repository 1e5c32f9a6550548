/*
 * Lets script expressions whose value is a shell MBean call methods, read and assign fields, and
 * print themselves, by turning each action into JMX calls on the MBean's own connection.
 * invokeMethod first tries to read a call as an attribute accessor through getAttributeMatch. Only
 * when that fails does it forward the call as an operation, with a signature built from the
 * runtime argument classes. Field reads go through getAttribute and getOpenTypeWrapper, so
 * CompositeData and TabularData results come back as shell wrappers, while accessor calls return
 * the raw JMX value.
 */
package com.talbetor.jmx;

import com.google.common.collect.Lists;
import com.google.common.primitives.Primitives;
import com.talbetor.shellobjects.MBean;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.type.NullValue;
import com.melrotia.dsji.type.Parameters;
import com.melrotia.dsji.type.Serializer;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.lang.reflect.Array;
import java.util.List;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

public class MBeanProxy
        extends TypeProxy {
    public MBeanProxy(Serializer serializer) {
        super(serializer, false);
    }

    public Class<MBean> getProxyClass() {
        return MBean.class;
    }

    public Object invokeMethod(GenericExpr expr, String methodName, Parameters paramValues)
            throws StatementException {
        Utils.checkNotNull(expr, "Expr");
        Utils.checkNotNullOrEmpty(methodName, "Method name");
        Utils.checkNotNull(paramValues, "Parameters");

        // On an MBean array only a no-argument getClass() is allowed; a null array value reports
        // NullValue.class instead of failing.
        if (expr.isAnArray()) {
            // Handle getClass() method
            if (methodName.equals("getClass") && paramValues.getSignature().size() == 0) {
                final Object val = expr.getValue();
                return (val != null) ? val.getClass() : NullValue.class;
            }
            else {
                throw new StatementException(String.format("Cannot invoke method %s(%s) on MBean array.",
                                                           methodName,
                                                           paramValues.getParamDesc()));
            }
        }

        // From here on the expression must hold a single, non-null MBean.
        final MBean mbean = (MBean) expr.getValue();

        final MBeanAttributeInfo mbaInfo = getAttributeMatch(mbean.getMBeanInfo(), methodName,
                                                             paramValues.getOriginalValues());
        // An accessor name takes priority over an operation with the same name, e.g. getFoo() with
        // no arguments reads attribute Foo even if the MBean also declares an operation getFoo.
        if (mbaInfo != null) {
            if (methodName.startsWith("set")) {
                try {
                    // The attribute name is everything after "set", e.g. "setLevel" gives "Level",
                    // the same text getAttributeMatch compared.
                    final String truncatedName = methodName.substring(3, methodName.length());
                    final Attribute attrib = new Attribute(truncatedName, paramValues.getOriginalValues().get(0));
                    mbean.getJmxConnection().setAttribute(mbean.getObjectName(), attrib);
                    // A setter call evaluates to null.
                    return null;
                } catch (Exception e) {
                    throw new StatementException(e);
                }
            }
            else {
                // Uses the name from the attribute info, which for isX is the text after "is"; the
                // value is returned raw and not passed through getOpenTypeWrapper.
                return this.getAttribute(mbean, mbaInfo.getName());
            }
        }

        // The operation signature comes from runtime classes: an Integer argument contributes
        // "java.lang.Integer" and a NullValue argument contributes "java.lang.Object".
        final List<String> signature = Lists.newArrayList();
        for (Object obj : paramValues.getOriginalValues()) {
            final Class<?> clazz = obj.getClass();
            signature.add((clazz != NullValue.class) ? clazz.getName() : Object.class.getName());
        }

        return mbean.getJmxConnection().methodInvoke(mbean, methodName,
                                                     paramValues.getOriginalValues(), signature);
    }

    /**
     * Returns the attribute an accessor name refers to, or null. Names compare case-sensitively
     * after the prefix. isX needs no arguments and a readable is-style attribute. getX needs no
     * arguments and a readable attribute that is not is-style. setX needs exactly one argument and
     * a writable attribute whose type name is the argument's class name or its primitive, so an
     * Integer argument matches "java.lang.Integer" and "int".
     */
    private MBeanAttributeInfo getAttributeMatch(MBeanInfo mbeanInfo, String methodName, List<Object> actualValues) {
        Utils.checkNotNull(mbeanInfo, "MBeanInfo");
        Utils.checkNotNullOrEmpty(methodName, "Method name");
        Utils.checkNotNull(actualValues, "Params");

        if (methodName.startsWith("is")) {
            if (actualValues.size() != 0)
                return null;

            final String attribName = methodName.substring(2, methodName.length());
            for (MBeanAttributeInfo attrib : mbeanInfo.getAttributes()) {
                if (attribName.equals(attrib.getName()) && attrib.isIs() && attrib.isReadable()) {
                    return attrib;
                }
            }
            return null;
        }
        else if (methodName.startsWith("get")) {
            if (actualValues.size() != 0)
                return null;

            final String attribName = methodName.substring(3, methodName.length());
            for (MBeanAttributeInfo attrib : mbeanInfo.getAttributes()) {
                if (attribName.equals(attrib.getName()) && !attrib.isIs() && attrib.isReadable()) {
                    return attrib;
                }
            }
            return null;
        }
        else if (methodName.startsWith("set")) {
            if (actualValues.size() != 1)
                return null;

            final String attribName = methodName.substring(3, methodName.length());
            for (MBeanAttributeInfo attrib : mbeanInfo.getAttributes()) {
                // Primitives.unwrap returns non-wrapper classes unchanged, so for a String
                // argument both comparisons test "java.lang.String".
                if (attribName.equals(attrib.getName()) && attrib.isWritable() &&
                        (attrib.getType().equals(actualValues.get(0).getClass().getName()) ||
                         attrib.getType().equals(Primitives.unwrap(actualValues.get(0).getClass()).getName()))) {
                    return attrib;
                }
            }
            return null;
        }
        else
            return null;
    }

    public Object getFieldValue(GenericExpr expr, String attribName)
            throws StatementException {
        Utils.checkNotNull(expr, "Expr");
        Utils.checkNotNullOrEmpty(attribName, "Attribute name");

        final Object val = expr.getValue();
        final MBean mbean = (MBean) val;
        return getMBeanFieldValue(mbean, attribName);
    }

    public Object getMBeanFieldValue(MBean mbean, String attribName)
            throws StatementException {
        Utils.checkNotNull(mbean, "MBean");
        Utils.checkNotNullOrEmpty(attribName, "Attribute name");
        // Reads through the MBean's own connection, then wraps open-type results; e.g. a
        // CompositeData value read as attribute Usage comes back as a shell CompositeData named
        // "Usage".
        final Object obj = this.getAttribute(mbean, attribName);

        return getOpenTypeWrapper(attribName, obj);
    }

    private Object getAttribute(MBean mbean, String attribName)
            throws StatementException {
        try {
            // Every JMX failure, including a missing attribute or instance, is rethrown as a
            // StatementException wrapping the cause.
            return mbean.getJmxConnection().getAttribute(mbean.getObjectName(), attribName);
        } catch (Exception e) {
            throw new StatementException(e);
        }
    }

    /**
     * Converts JMX open-type values for the shell. Null stays null, and a single CompositeData or
     * TabularData is wrapped under the attribute name. An array whose component type is exactly
     * one of those interfaces becomes an array of wrappers, each with an empty name. Anything
     * else, including arrays of other component types, is returned as given.
     */
    public static Object getOpenTypeWrapper(String attribName, Object obj) {
        if (obj == null) {
            return null;
        }
        else if (obj.getClass().isArray()) {
            final Class componentClass = obj.getClass().getComponentType();
            final int length = Array.getLength(obj);
            // Compares the array's declared component class, so a CompositeData[] converts but an
            // array typed with an implementing class falls through unchanged.
            if (componentClass.equals(CompositeData.class)) {
                final com.talbetor.shellobjects.CompositeData[] newArray
                        = new com.talbetor.shellobjects.CompositeData[length];
                for (int i = 0; i < length; i++)
                    newArray[i] = new com.talbetor.shellobjects.CompositeData("", (CompositeData) Array.get(obj, i));
                return newArray;
            }
            else if (componentClass.equals(TabularData.class)) {
                final com.talbetor.shellobjects.TabularData[] newArray
                        = new com.talbetor.shellobjects.TabularData[length];
                for (int i = 0; i < length; i++)
                    newArray[i] = new com.talbetor.shellobjects.TabularData("", (TabularData) Array.get(obj, i));
                return newArray;
            }
        }
        else {
            if (obj instanceof CompositeData)
                return new com.talbetor.shellobjects.CompositeData(attribName, (CompositeData) obj);
            else if (obj instanceof TabularData)
                return new com.talbetor.shellobjects.TabularData(attribName, (TabularData) obj);
        }
        return obj;
    }

    public ObjectWrapper setFieldValue(DsjiSessionContext context,
                                       GenericExpr lhsExpr, String attribName, GenericExpr rhs) throws StatementException {
        Utils.checkNotNull(lhsExpr, "LHS Expr");
        Utils.checkNotNullOrEmpty(attribName, "Attribute name");
        Utils.checkNotNull(rhs, "RHS Expr");

        final MBean mbean = (MBean) lhsExpr.getValue();
        // The right-hand side is evaluated first, then its raw object is sent as the new attribute
        // value, without the type check the setX path applies.
        final ObjectWrapper retval = rhs.getObjectWrapper(context);
        final Attribute attribute = new Attribute(attribName, retval.getRawObject());
        try {
            mbean.getJmxConnection().setAttribute(mbean.getObjectName(), attribute);
            // Returns the evaluated right-hand side, not a value read back from the MBean.
            return retval;
        } catch (Exception e) {
            throw new StatementException(e);
        }
    }

    public String toString(ObjectWrapper wrapper)
            throws StatementException {
        Utils.checkNotNull(wrapper, "ObjectValue");

        // Array output lists each element by canonical name, e.g. "[0] java.lang:type=Memory"; a
        // name that contains a newline starts on the line after its index, and null elements print
        // "null".
        if (wrapper.isArray()) {
            final MBean[] array = (MBean[]) wrapper.getObjectValue();
            int i = 0;
            final PrintString ps = new PrintString();
            if (array.length == 0)
                ps.print("No MBean array elements.");
            else {
                for (MBean mbean : array) {
                    final String str = (mbean != null) ? mbean.getCanonicalName() : "null";
                    ps.printf("[%d]%s%s\n", i++, str.contains("\n") ? "\n" : " ", str);
                }
            }
            return ps.toString();
        }
        else {
            final MBean mbean = (MBean) wrapper.getObjectValue();
            // A single value uses MBean.toString, not the canonical name.
            return mbean.toString();
        }
    }

    public String describe(String name, ObjectWrapper wrapper) throws StatementException {
        Utils.checkNotNull(wrapper, "ObjectValue");
        final PrintString ps = new PrintString();
        if (wrapper.isArray()) {
            final String className = wrapper.getTypeProxy().getClassAbbreviation();
            final MBean[] mbeans = (MBean[]) wrapper.getObjectValue();
            // A header gives the count and the abbreviated type, then each element's index goes on
            // its own line followed by its description; an empty array prints only the header.
            ps.printf("%d %s array elements:\n", mbeans.length, className);
            int i = 0;
            for (MBean mbean : mbeans) {
                ps.printf("[%d]\n%s", i++, (mbean != null) ? mbean.describe() : "null");
            }
        }
        else {
            final MBean mbean = (MBean) wrapper.getObjectValue();
            ps.print(mbean.describe());
        }
        return ps.toString();
    }
}
