package com.melrotia.dsji.type;

import com.google.common.primitives.Primitives;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.polydsl.grammar.StatementException;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A TypeProxy describes a type of object stored in the workspace.
 * It encapsulates exactly how a variable should be constructed and
 * how its values can be manipulated.
 */
public abstract class TypeProxy {
    private static final Log logger = LogFactory.getLog(TypeProxy.class);

    private final Serializer serializer;
    private final ArraySetter arraySetter;
    private final FieldSetter fieldSetter;
    private final boolean constructorAvailable;

    /**
     * Uses the default setters, which write values by reflection without conversion.
     */
    public TypeProxy(final Serializer serializer,
                     final boolean constructorAvailable) {
        this(serializer,
             getObjectArraySetter(),
             getObjectFieldSetter(),
             constructorAvailable);
    }

    protected TypeProxy(final Serializer serializer,
                        final ArraySetter arraySetter,
                        final FieldSetter fieldSetter,
                        final boolean constructorAvailable) {
        this.serializer = serializer;
        this.arraySetter = arraySetter;
        this.fieldSetter = fieldSetter;
        this.constructorAvailable = constructorAvailable;
    }

    public ArraySetter getArraySetter() { return this.arraySetter; }

    public FieldSetter getFieldSetter() { return this.fieldSetter; }

    public Serializer getSerializer() { return this.serializer; }

    /**
     * This is the key TypeManager registers the proxy under, and it is also the text used in error
     * messages and toString().
     */
    public String getClassAbbreviation() { return getProxyClass().getSimpleName(); }

    /**
     * Evaluates the expression to create the parameter type objects used by the
     * constructor of the expression's builtin object type, and calls onConstructor()
     * with them to create a new instance of the constructor creation. By default,
     * throws an exception.
     *
     * @param sessionContext  Session context containing the workspace
     * @param actualParamExpr Parameters expressions to be evaluated
     * @return The constructed object
     * @throws StatementException
     */
    public Object invokeConstructor(final DsjiSessionContext sessionContext,
                                    final Parameters actualParamExpr)
            throws StatementException {
        throw new StatementException("Not allowed for " + getClassAbbreviation() + "s.");
    }

    /**
     * Evaluates the expression to create the parameter type objects used by the
     * referenced method, and calls the method with them and returns the results. By
     * default, throws an exception.
     *
     * @param objExpr         Expression that resulted in the referenced object
     * @param methodName      Name of the method to invoke
     * @param actualParamExpr Method parameter expressions to be evaluated
     * @return The method results
     * @throws StatementException
     */
    public Object invokeMethod(final GenericExpr objExpr,
                               final String methodName,
                               final Parameters actualParamExpr)
            throws StatementException {
        throw new StatementException("Not allowed for " + getClassAbbreviation() + ".");
    }

    /**
     * Set the value of the field on the given value. By default,
     * this means throwing an exception. Supported for composite objects.
     *
     * @param userContext User session context
     * @param lhsExpr     Expression to manipulate
     * @param fieldName   Name of field to set
     * @param rhsExpr     Expression representing value to add
     * @return Result of operation, if any
     * @throws StatementException
     */
    public ObjectWrapper setFieldValue(final DsjiSessionContext userContext,
                                       final GenericExpr lhsExpr,
                                       final String fieldName,
                                       final GenericExpr rhsExpr)
            throws StatementException {
        throw new StatementException("Not allowed for " + getClassAbbreviation() + ".");
    }

    /**
     * Returns the value of the field on the given object. By default, this means
     * throwing an exception. Supported for composite objects.
     *
     * @param expr      Expression to query
     * @param attribName Name of attribute to query
     * @return Field value
     * @throws StatementException
     */
    public Object getFieldValue(final GenericExpr expr,
                                final String attribName)
            throws StatementException {
        throw new StatementException("Not allowed for " + getClassAbbreviation() + "s.");
    }

    /**
     * Return the object represented by this TypeProxy as a formatted string.
     *
     * @param objWrapper Object to be converted to a string
     * @return Formatted string
     */
    public abstract String toString(final ObjectWrapper objWrapper)
            throws StatementException;

    /**
     * Provides a description of the object for consumption by Js clients.
     *
     * @param indent     Indent prefix - needed for recursive calls
     * @param objWrapper Object to describe
     * @return Description of the object
     */
    public abstract String describe(final String indent,
                                    final ObjectWrapper objWrapper)
            throws StatementException;

    /**
     * Returns the class that the proxy represents.
     *
     * @return Class
     */
    public abstract Class<?> getProxyClass();

    public boolean isConstructorAvailable() { return this.constructorAvailable; }

    // Returns the entire object or one element by index of the wrapped value
    public Object getValue(final ObjectWrapper objWrapper,
                           final Integer index)
            throws StatementException {
        // A non-array value may only be read whole; any index is an error.
        if (!objWrapper.isArray()) {
            if (index != null) {
                throw new StatementException("Cannot reference non-array by index.");
            }

            return objWrapper.getRawObject();
        }
        else {
            final Object valArray = objWrapper.getRawObject();

            if (index == null) {
                // Returns the whole array
                return valArray;
            }
            else {
                // Turns a bad index into a StatementException instead of the exception Array.get
                // would throw.
                if ((index < 0) || (index >= Array.getLength(valArray))) {
                    throw new StatementException("Invalid index: " + index);
                }

                // Return a single member of the array
                return Array.get(valArray, index);
            }
        }
    }

    // Return the size of the wrapped array
    public int getArraySize(final ObjectWrapper objWrapper)
            throws StatementException {
        // A non-array counts as a single element.
        if (!objWrapper.isArray()) {
            return 1;
        }
        else {
            final Object vals = objWrapper.getRawObject();
            return Array.getLength(vals);
        }
    }

    /**
     * Sets a new value on the array element at the specified index.
     *
     * @param sessionContext User session context
     * @param varName        Name of the array variable
     * @param lhs            Object to be assigned to
     * @param index          Index of the array element to assign to
     * @param rhs            Expression to assign
     * @return New value of the object wrapper
     */
    public ObjectWrapper setArrayValue(final DsjiSessionContext sessionContext,
                                       final String varName,
                                       final ObjectWrapper lhs,
                                       final Integer index,
                                       final GenericExpr rhs)
            throws StatementException {

        // Rejected before the right-hand side is evaluated.
        if (!lhs.isArray()) {
            throw new StatementException(String.format("Cannot use array index [%d] on a non-array value", index));
        }

        // Get the class of the array, its TypeProxy and the RHS value
        final TypeProxy lhsTypeProxy = lhs.getTypeProxy();
        final Class<?> lhsArrayClass = lhs.getRawClass();
        final TypeProxy rhsTypeProxy = rhs.getTypeProxy();
        final ObjectWrapper rhsWrapper = rhs.getObjectWrapper(sessionContext);
        final Object val = rhsWrapper.getRawObject();

        // Get the class of the LHS array element
        final Class<?> lhsClass = lhsArrayClass.getComponentType();

        // A null value skips the type check; null is rejected below only for primitive element
        // types.
        if (val != null) {
            final Class<?> rhsClass = val.getClass();

            // Make sure classes match
            if (lhsClass.isPrimitive()) {
                // Values arrive boxed, so a primitive slot needs exactly the matching wrapper:
                // Integer into int[] passes, Integer into long[] fails, because isAssignableFrom
                // on primitives is true only for the same class.
                if (Primitives.isWrapperType(rhsClass) &&
                    lhsClass.isAssignableFrom(Primitives.unwrap(rhsClass))) {
                    // Good assignment of primitive type to primitive wrapper object
                }
                else {
                    // Bad assignment
                    throw new StatementException("Type mismatch: cannot assign a " + rhsTypeProxy +
                                                 (rhsWrapper.isArray() ? " array" : "") +
                                                 " to a " +
                                                 lhsTypeProxy);
                }
            }
            else {
                // Reference element types need both a compatible class and the very same proxy
                // instance, so a subclass handled by another proxy is rejected.
                if (lhsClass.isAssignableFrom(rhsClass) && (lhsTypeProxy == rhsTypeProxy)) {
                    // Good assignment
                }
                else {
                    throw new StatementException("Type mismatch: cannot assign a " + rhsTypeProxy +
                                                 (rhsWrapper.isArray() ? " array" : "") +
                                                 " to a " +
                                                 lhsTypeProxy);
                }
            }
        }

        final Object newValue = rhs.getValue();

        if (lhsClass.isPrimitive() && (newValue == null)) {
            throw new StatementException(String.format("Cannot assign null to an array element with primitive type %s.",
                                                       lhsClass.getSimpleName()));
        }

        final Object arrayElems = lhs.getObjectValue();
        final int length = Array.getLength(arrayElems);

        // The index is checked only after the type checks, so a type mismatch is reported first.
        if ((index < 0) || (index >= length)) {
            throw new StatementException("Invalid index: " + index);
        }

        final Reference reference = sessionContext.getVariables().getReference(varName);
        final Object oldValue = Array.get(arrayElems, index);

        // Remove listeners on old RHS value
        reference.removeListener(oldValue, varName, index);

        // Arrays cannot be assigned to array elements
        if ((newValue != null) && newValue.getClass().isArray()) {
            throw new StatementException("Cannot assign arrays to array elements");
        }

        // Set the new value to the array at the index location
        Array.set(arrayElems, index, newValue);

        // Add listeners on new RHS
        reference.addListener(newValue, index);

        // Return the newly assigned value
        return rhsWrapper;
    }

    /**
     * Array.set unboxes wrappers into primitive arrays and throws IllegalArgumentException if the
     * value does not fit the component type.
     */
    private static ArraySetter getObjectArraySetter() {
        return new ArraySetter() {
            @Override
            public void setArrayValue(final Object array,
                                      final int index,
                                      final Object value) {

                Array.set(array, index, value);
            }
        };
    }

    /**
     * Field.set unboxes for primitive fields and throws IllegalAccessException when the field is
     * not accessible.
     */
    private static FieldSetter getObjectFieldSetter() {
        return new FieldSetter() {
            @Override
            public void setFieldValue(final Field field,
                                      final Object lhs,
                                      final Object rhs)
                    throws IllegalAccessException {
                field.set(lhs, rhs);
            }
        };
    }

    public static interface ArraySetter {
        public void setArrayValue(final Object array,
                                  final int index,
                                  final Object value);
    }

    public static interface FieldSetter {
        public void setFieldValue(final Field field,
                                  final Object lhs,
                                  final Object rhs)
                throws IllegalAccessException;
    }

    /**
     * The type-mismatch messages above concatenate proxies, so they print this abbreviation.
     */
    @Override
    public String toString() { return getClassAbbreviation(); }
}
