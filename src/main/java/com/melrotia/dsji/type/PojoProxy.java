/*
 * Exposes an ordinary Java class to the script language through reflection: it builds instances,
 * calls static and instance methods, reads and writes public fields, and renders values and
 * classes as text. Every lookup goes through getConstructor or getMethod, which take the first
 * public, non-Hidden member whose parameter types pass hasMatchingSignature, with
 * areCompatibleParams as the per-argument rule for fixed and varargs signatures alike. A
 * Parameters object carries each call: its signature is matched first and its adjusted values are
 * read only afterwards, since a varargs match calls useVarArgParamValues on it. Reflection
 * failures become StatementException or NoSuchAttributeException, with a target's own exception
 * unwrapped first.
 */
package com.melrotia.dsji.type;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.primitives.Primitives;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.shellobjects.Type;
import com.melrotia.polydsl.grammar.NoSuchAttributeException;
import com.melrotia.polydsl.grammar.NoSuchConstructorException;
import com.melrotia.polydsl.grammar.NoSuchMethodNameException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.FixedWidthColumns;
import com.melrotia.util.Hidden;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Proxy for class T; the serializer, setters and constructor flag go to TypeProxy, and only the
 * proxied class is kept here.
 */
public class PojoProxy<T>
        extends TypeProxy {
    /**
     * The class whose constructors are searched and which describe falls back to for a null value;
     * methods and fields are looked up on a value's runtime class instead.
     */
    private final Class<T> proxyClass;

    @SuppressWarnings("unchecked")
    protected PojoProxy(final String className) {
        super(null, true);
        Utils.checkNotNullOrEmpty(className, "Class name");
        try {
            this.proxyClass = (Class<T>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Class not found: " + className, e);
        }
    }

    /**
     * No serializer, and constructorAvailable is false.
     */
    public PojoProxy(final Class<T> clazz) {
        this(null, clazz, false);
    }

    public PojoProxy(final Class<T> clazz, final boolean constructorAvailable) {
        this(null, clazz, constructorAvailable);
    }

    /**
     * The proxied class is whatever the enum's serializer reports from getSerializedClass.
     */
    public PojoProxy(final SerializerEnum serializer) {
        this(serializer.getSerializer());
    }

    public PojoProxy(final Serializer serializer) {
        this(serializer, false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public PojoProxy(final Serializer serializer, final boolean constructorAvailable) {
        this(serializer, serializer.getSerializedClass(), constructorAvailable);
    }

    /**
     * Every constructor without setters, other than the class-name one, ends here.
     */
    public PojoProxy(final Serializer serializer,
                     final Class<T> clazz,
                     final boolean constructorAvailable) {

        super(serializer, constructorAvailable);
        this.proxyClass = clazz;
    }

    public PojoProxy(final Serializer serializer,
                     final ArraySetter arraySetter,
                     final FieldSetter fieldSetter) {
        this(serializer, serializer.getSerializedClass(), arraySetter, fieldSetter);
    }

    /**
     * Variant for types that need their own array and field setters; constructors are always
     * enabled here.
     */
    public PojoProxy(final Serializer serializer,
                     final Class<T> clazz,
                     final ArraySetter arraySetter,
                     final FieldSetter fieldSetter) {

        super(serializer, arraySetter, fieldSetter, true);
        this.proxyClass = clazz;
    }

    @Override
    public Class<?> getProxyClass() {
        return this.proxyClass;
    }

    /**
     * Builds an instance with the first public, non-Hidden constructor whose signature matches the
     * arguments; sessionContext is only null-checked.
     */
    @Override
    public Object invokeConstructor(final DsjiSessionContext sessionContext,
                                    final Parameters params) throws StatementException {
        Utils.checkNotNull(sessionContext, "SessionContext");
        Utils.checkNotNull(params, "Parameters");

        try {
            final Constructor constructor = getConstructor(this.getProxyClass(), params);
            // Read only after getConstructor, because a varargs match has already called
            // useVarArgParamValues on params.
            final Object[] adjustedValues = params.getAdjustedParamValues();
            return constructor.newInstance(adjustedValues);
        } catch (InstantiationException e) {
            throw new StatementException(e);
        } catch (IllegalAccessException e) {
            throw new StatementException(e);
        } catch (InvocationTargetException e) {
            // Unwrapped so the script sees the exception the constructor threw, not the reflection
            // wrapper.
            throw new StatementException(e.getTargetException());
        }
    }

    /**
     * Calls a public static method with no receiver; instance methods of the same name never match
     * because getMethod is told isStatic is true.
     */
    public static Object invokeStaticMethod(final Class<?> clazz,
                                            final String methodName,
                                            final Parameters params) throws StatementException {

        Utils.checkNotNull(clazz, "Class");
        Utils.checkNotNullOrEmpty(methodName, "Method name");
        Utils.checkNotNull(params, "Parameters");

        try {
            // Hidden methods are excluded, and the first match in getMethods order wins.
            final Method method = getMethod(clazz, true, false, methodName, params);
            final Object[] adjustedValues = params.getAdjustedParamValues();
            return method.invoke(null, adjustedValues);
        } catch (InvocationTargetException e) {
            throw new StatementException(e.getTargetException());
        } catch (IllegalAccessException e) {
            throw new StatementException(e);
        }
    }

    /**
     * Resolves the method on the value's runtime class, so public methods of a subclass are
     * reachable even when this proxy is for a supertype; a null value gives a message such as
     * "Cannot call method size() for null value".
     */
    @Override
    public Object invokeMethod(final GenericExpr expr,
                               final String methodName,
                               final Parameters params) throws StatementException {

        Utils.checkNotNull(expr, "Expr");
        Utils.checkNotNullOrEmpty(methodName, "Method name");
        Utils.checkNotNull(params, "Parameters");

        try {
            final Object val = expr.getValue();
            if (val == null) {
                throw new StatementException(String.format(
                        "Cannot call method %s for null value",
                        getMethodAndParams(methodName, params)));
            }

            // Only non-static methods qualify; a static method cannot be reached through a value.
            final Method method = getMethod(val.getClass(), false, false, methodName, params);
            final Object[] adjustedValues = params.getAdjustedParamValues();
            return method.invoke(val, adjustedValues);
        } catch (InvocationTargetException e) {
            throw new StatementException(e.getTargetException());
        } catch (IllegalAccessException e) {
            throw new StatementException(e);
        }
    }

    /**
     * Reads a public static field, inherited ones included since Class.getField finds them; an
     * instance field, a Hidden one or an unknown name becomes NoSuchAttributeException.
     */
    public static Object getStaticFieldValue(final Class<?> clazz,
                                             final String fieldName) throws StatementException {

        Utils.checkNotNull(clazz, "Class");
        Utils.checkNotNullOrEmpty(fieldName, "Field name");

        try {
            Field field = clazz.getField(fieldName);
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers)) {
                throw new NoSuchAttributeException(fieldName + " is not a static field.");
            }

            // A Hidden field gets the same message as a non-public one.
            if (!Modifier.isPublic(modifiers) || field.isAnnotationPresent(Hidden.class)) {
                throw new NoSuchAttributeException(fieldName + " is not a public field.");
            }

            return field.get(null);
        } catch (IllegalAccessException e) {
            throw new StatementException(e);
        } catch (NoSuchFieldException e) {
            throw new NoSuchAttributeException(fieldName);
        }
    }

    /**
     * Instance counterpart of getStaticFieldValue: looks the field up on the value's runtime
     * class, rejects static, non-public and Hidden fields, and reports a null value as
     * NoSuchAttributeException rather than letting getClass throw.
     */
    @Override
    public Object getFieldValue(final GenericExpr expr,
                                final String fieldName) throws StatementException {

        Utils.checkNotNull(expr, "Expr");
        Utils.checkNotNullOrEmpty(fieldName, "Field name");

        try {
            T val = (T) expr.getValue();
            if (val == null) {
                throw new NoSuchAttributeException("Cannot reference field " + fieldName + " for null value");
            }

            Field field = val.getClass().getField(fieldName);
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers)) {
                throw new NoSuchAttributeException(fieldName + " is a static field.");
            }

            if (!Modifier.isPublic(modifiers) || field.isAnnotationPresent(Hidden.class)) {
                throw new NoSuchAttributeException(fieldName + " is not a public field.");
            }

            return field.get(val);
        } catch (IllegalAccessException e) {
            throw new StatementException(e);
        } catch (NoSuchFieldException e) {
            throw new NoSuchAttributeException(fieldName);
        }
    }

    /**
     * Assigns rhs to a public instance field of the object lhsExpr evaluates to, and returns the
     * rhs wrapper.
     */
    @Override
    public ObjectWrapper setFieldValue(final DsjiSessionContext userContext,
                                       final GenericExpr lhsExpr,
                                       final String fieldName,
                                       final GenericExpr rhs) throws StatementException {

        Utils.checkNotNull(lhsExpr, "LHS Expr");
        Utils.checkNotNullOrEmpty(fieldName, "Field name");
        Utils.checkNotNull(rhs, "RHS Expr");

        try {
            final Object lhsObject = lhsExpr.getObjectWrapper(userContext).getRawObject();
            if (lhsObject == null) {
                throw new StatementException("Cannot assign field " + fieldName + " for null value");
            }
            final ObjectWrapper retval = rhs.getObjectWrapper(userContext);
            // A null rhs is matched as NullValue, so null is accepted for reference fields but
            // rejected for primitive and enum fields.
            final Object rhsObject = retval.getRawObject();

            // The field's type must accept the value, by the same rule as method arguments
            if (!areCompatibleParams(lhsObject.getClass().getField(fieldName).getType(),
                                     (rhsObject != null) ? rhsObject.getClass() : NullValue.class)) {
                // The message names both sides' type proxies and adds " array" when the right side
                // is an array.
                throw new StatementException("Type mismatch: cannot assign a " + rhs.getTypeProxy() +
                        (rhs.isAnArray() ? " array" : "") + " to a " + lhsExpr.getTypeProxy());
            }

            // Checks run in this order: type compatibility, then static, then public and Hidden;
            // an unknown field name surfaces first from the compatibility check's getField as
            // NoSuchAttributeException.
            final Field field = lhsObject.getClass().getField(fieldName);
            final int modifiers = field.getModifiers();
            if (Modifier.isStatic(field.getModifiers())) {
                throw new StatementException(fieldName + " is a static field.");
            }

            if (!Modifier.isPublic(modifiers) || field.isAnnotationPresent(Hidden.class)) {
                throw new NoSuchAttributeException(fieldName + " is not a public field.");
            }

            // The write goes through the FieldSetter of the left side's type proxy rather than
            // Field.set, so how the value is stored depends on that proxy.
            lhsExpr.getTypeProxy().getFieldSetter().setFieldValue(field, lhsObject, rhsObject);

            return retval;
        } catch (IllegalAccessException e) {
            throw new StatementException(e);
        } catch (NoSuchFieldException e) {
            throw new NoSuchAttributeException(fieldName);
        }
    }

    /**
     * Arrays print one element per line as "[i] value", and an element whose text spans lines
     * starts on the line after its index; an empty int array prints "No int array elements."
     */
    @Override
    public String toString(final ObjectWrapper wrapper) throws StatementException {
        Utils.checkNotNull(wrapper, "ObjectValue");

        if (wrapper.isArray()) {
            final Object arrayVal = wrapper.getObjectValue();
            final PrintString ps = new PrintString();
            final int length = Array.getLength(arrayVal);
            if (length == 0)
                ps.printf("No %s array elements.", arrayVal.getClass().getComponentType().getSimpleName());
            else
                for (int i = 0; i < length; i++) {
                    final Object val = Array.get(arrayVal, i);
                    final String str = (val != null) ? val.toString() : "null";
                    // Example: element 2 with text "a\nb" prints "[2]", then "a" and "b" on their
                    // own lines.
                    ps.printf("[%d]%s%s\n", i, str.contains("\n") ? "\n" : " ", str);
                }

            return ps.toString();
        } else {
            final Object val = wrapper.getObjectValue();
            return (val != null) ? val.toString() : "null";
        }
    }

    /**
     * Prints an optional "Name:" line, then for arrays only the type and size; otherwise
     * describeClass of the class a Type value stands for, of this proxy's class when the value is
     * null, or else of the value's runtime class.
     */
    @Override
    public String describe(final String name,
                           final ObjectWrapper wrapper) throws StatementException {

        Utils.checkNotNull(wrapper, "ObjectValue");

        final PrintString ps = new PrintString();
        if (!Strings.isNullOrEmpty(name))
            ps.println("Name: " + name);

        if (wrapper.isArray()) {
            ps.printf("Type %s with size %d\n",
                    wrapper.getRawClass().getSimpleName(),
                    wrapper.getArraySize());
        } else {
            final Object val = wrapper.getRawObject();
            if (val instanceof Type)
                ps.print(describeClass(((Type) val).getTypeProxy().getProxyClass()));
            else if (val == null)
                ps.print(describeClass(getProxyClass()));
            else
                ps.print(describeClass(val.getClass()));
        }

        return ps.toString();
    }

    /**
     * Reports the public, non-Hidden constructors declared by clazz and its public, non-abstract,
     * non-Hidden methods as plain text; methods from Object are left out except getClass and
     * toString.
     */
    public static String describeClass(final Class<?> clazz) {
        Utils.checkNotNull(clazz, "Class");

        final PrintString ps = new PrintString();
        final String type = clazz.getSimpleName();
        ps.println("Type: " + type);

        final StringBuilder cbuf = new StringBuilder();
        for (Constructor<?> constructor : clazz.getConstructors()) {
            if (Modifier.isPublic(constructor.getModifiers()) &&
                    constructor.getDeclaringClass().equals(clazz) &&
                    !constructor.isAnnotationPresent(Hidden.class)) {
                final List<String> argList = Lists.newArrayList();
                final Class<?>[] args = constructor.getParameterTypes();
                for (Class<?> arg : args) {
                    argList.add(arg.getSimpleName());
                }
                cbuf.append("\t" + type + "(");
                Joiner.on(", ").skipNulls().appendTo(cbuf, argList);
                cbuf.append(")\n");
            }
        }

        final String str = cbuf.toString();
        // An empty buffer means no constructor passed the filter, as for an interface, whose
        // getConstructors is empty.
        if (Strings.isNullOrEmpty(str))
            ps.println("No public constructor.");
        else {
            ps.println("Constructors:");
            ps.println(str);
        }

        ps.println("Methods:");
        // Two columns; the same "|=|" string is placed between each method's signature and its
        // "returns" text below.
        final FixedWidthColumns cols = new FixedWidthColumns(2, "|=|", "\t");
        for (Method method : clazz.getMethods()) {
            final int modifiers = method.getModifiers();
            if (Modifier.isPublic(modifiers) &&
                    !method.isAnnotationPresent(Hidden.class) &&
                    !Modifier.isAbstract(modifiers) &&
                    !Modifier.isVolatile(modifiers) &&
                    (!method.getDeclaringClass().equals(Object.class) ||
                            method.getName().equals("getClass") ||
                            method.getName().equals("toString"))) {
                final List<String> argList = Lists.newArrayList();
                final Class<?>[] args = method.getParameterTypes();
                for (Class<?> arg : args)
                    argList.add(arg.getSimpleName());

                // Example row: substring(int, int)|=|returns String.
                cols.add(String.format("%s%sreturns %s",
                        method.getName() + "(" + Joiner.on(", ").skipNulls().join(argList) + ")",
                        "|=|",
                        method.getReturnType().getSimpleName()));
            }
        }

        ps.println(cols.sort().toString());

        return ps.toString();
    }

    /**
     * First match wins and getConstructors has no defined order, so with two applicable overloads
     * which one runs is not fixed; the failure message uses the simple name, such as "Point(int,
     * Object)" for a null second argument.
     */
    private static Constructor<?> getConstructor(final Class<?> clazz,
                                                 final Parameters actualParams) throws NoSuchConstructorException {

        final Constructor<?>[] constructors = clazz.getConstructors();
        for (Constructor<?> constructor : constructors) {
            if (Modifier.isPublic(constructor.getModifiers()) &&
                    !constructor.isAnnotationPresent(Hidden.class) &&
                    hasMatchingSignature(constructor.getParameterTypes(), actualParams))
                return constructor;
        }

        throw new NoSuchConstructorException(getMethodAndParams(clazz.getSimpleName(), actualParams));
    }

    /**
     * Same scan for methods, filtered by static-ness and name; ignoreHidden true would let Hidden
     * methods match, but each call in this class passes false. A failure reads like
     * "List.add(String)".
     */
    private static Method getMethod(final Class<?> clazz,
                                    final boolean isStatic,
                                    final boolean ignoreHidden,
                                    final String methodName,
                                    final Parameters actualParams) throws NoSuchMethodNameException {

        for (Method method : clazz.getMethods()) {
            final int modifiers = method.getModifiers();
            if (Modifier.isStatic(modifiers) == isStatic &&
                    Modifier.isPublic(modifiers) &&
                    !Modifier.isAbstract(modifiers) &&
                    ((ignoreHidden) || !method.isAnnotationPresent(Hidden.class)) &&
                    method.getName().equals(methodName) &&
                    hasMatchingSignature(method.getParameterTypes(), actualParams))
                return method;
        }

        throw new NoSuchMethodNameException(clazz.getSimpleName() + "." + getMethodAndParams(methodName, actualParams));
    }

    /**
     * Tries an exact-arity match first and only then a varargs match, which calls
     * useVarArgParamValues on actualParams.
     */
    private static boolean hasMatchingSignature(final Class<?>[] formalParamTypes,
                                                final Parameters actualParams) {

        final List<Class<?>> formalParams = Lists.newArrayList(formalParamTypes);

        // Simple case
        if (isSimpleParamMatch(formalParams, actualParams.getSignature()))
            return true;

        // Cases with varargs
        if (isAVarArgsMatch(formalParams, actualParams))
            return true;

        return false;
    }

    /**
     * Positional match: equal counts and every pair passing areCompatibleParams; two empty lists
     * match.
     */
    private static boolean isSimpleParamMatch(final List<Class<?>> formalParams,
                                              final List<Class<?>> actualParams) {

        // Compare number of args
        if (formalParams.size() != actualParams.size())
            return false;

        for (int i = 0; i < formalParams.size(); i++) {
            final Class<?> formalParam = formalParams.get(i);
            final Class<?> actualParam = actualParams.get(i);
            if (!areCompatibleParams(formalParam, actualParam))
                return false;
        }

        return true;
    }

    /**
     * Treats a trailing array parameter as varargs. Example: formal (String, Object[]) against
     * actual (String, Integer, Integer): sizes 2 and 3 fail the simple match, nonVarArgCnt is 1,
     * the leading String matches, and the result rests on useVarArgParamValues.
     */
    private static boolean isAVarArgsMatch(final List<Class<?>> formalParams,
                                           final Parameters actualParams) {

        final int nonVarArgCnt = formalParams.size() - 1;
        // The size test comes first so a no-arg signature, where nonVarArgCnt is -1, never reaches
        // get(-1).
        if ((formalParams.size() == 0) || !formalParams.get(nonVarArgCnt).isArray())
            return false;

        // Not enough parameters to match the non varargs
        if (actualParams.getSignature().size() < nonVarArgCnt)
            return false;

        if (!isSimpleParamMatch(formalParams.subList(0, nonVarArgCnt),
                actualParams.getSignature().subList(0, nonVarArgCnt)))
            return false;

        // useVarArgParamValues is called on actualParams itself; an IllegalArgumentException from
        // it means no match.
        try {
            actualParams.useVarArgParamValues(formalParams);
            return true;
        } catch (final IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Decides whether an argument of class actualParam may fill a parameter of formalParam, with
     * NullValue standing for a null argument; setFieldValue applies the same rule to field
     * assignment.
     */
    public static boolean areCompatibleParams(final Class<?> formalParam,
                                              final Class<?> actualParam) {

        if (formalParam.equals(actualParam))
            return true;

        // Null check
        if (actualParam.equals(NullValue.class)) {
            // Null fits any reference parameter but not a primitive or enum one.
            if (!formalParam.isPrimitive() && !formalParam.isEnum())
                return true;
            else
                return false;
        } else if (formalParam.equals(Object.class)) {
            // Object takes any non-null argument, arrays and primitive classes included, before
            // the array checks run.
            return true;
        } else {
            if (formalParam.isArray() != actualParam.isArray())
                return false;

            // Arrays compare by component type: Object[] accepts String[], while int[] rejects
            // Integer[] because int is not assignable from Integer.
            if (formalParam.isArray()) {
                if (formalParam.getComponentType().isAssignableFrom(actualParam.getComponentType()))
                    return true;
            } else {
                if (formalParam.isAssignableFrom(actualParam))
                    return true;

                // autoboxing check
                if (formalParam.isPrimitive()) {
                    // Unboxing only, no widening: formal int with Integer unwraps to int and
                    // matches, while formal long with Integer unwraps to int and fails;
                    // Primitives.unwrap returns non-wrapper classes unchanged.
                    final Class<?> primitiveClass = Primitives.unwrap(actualParam);
                    if (formalParam.isAssignableFrom(primitiveClass))
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Formats a call for error messages, showing a null argument as Object: "put" with (String,
     * NullValue) gives "put(String, Object)".
     */
    private static String getMethodAndParams(final String methodName,
                                             final Parameters params) {

        final List<String> clazzList = Lists.newArrayList();
        for (Class<?> clazz : params.getSignature()) {
            clazzList.add(clazz.equals(NullValue.class) ? Object.class.getSimpleName() : clazz.getSimpleName());
        }

        return methodName + "(" + Joiner.on(", ").join(clazzList) + ")";
    }
}
