/*
 * Base class for expression nodes: it holds the child expressions, the session context and
 * variables an expression is bound to, and the ObjectWrapper produced by its last computation.
 * Each evaluate overload comes down to one sequence: bind the context and variables (which clears
 * the evaluated flag), call validateTypes, run the subclass's computeExpr, then store the returned
 * wrapper. getValue, getTypeProxy, invokeMethod and the field accessors all read that stored
 * wrapper through getObjectWrapper. Callers must therefore evaluate an expression before reading
 * it, unless a subclass's getObjectWrapper computes its result on demand.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.type.Parameters;
import com.melrotia.dsji.type.PojoProxy;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.NoSuchAttributeException;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.grammar.UnsupportedTypeException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.util.Hidden;

import java.lang.reflect.Array;
import java.util.List;

public abstract class AbstractExpr
        implements GenericExpr {
    /**
     * Label supplied by the subclass; ArrayCreateExpr uses it as the element class name, while
     * other subclasses pass descriptive text.
     */
    private final String name;
    /**
     * Never null; the constructor copies the caller's elements into this list, so later changes to
     * the caller's list do not reach it.
     */
    private final List<GenericExpr> exprList = Lists.newArrayList();
    /**
     * Both stay null until setSessionContextAndVariables runs, so getTypeManager, getExecutionIO
     * and getClassForName cannot work before binding.
     */
    private DsjiSessionContext sessionContext = null;
    private Variables variables = null;
    /**
     * A null or empty value both mean no cast (see hasCastClass).
     */
    private String castName = null;
    /**
     * Result of the last computeExpr, null before the first evaluation.
     */
    private ObjectWrapper objectWrapper = null;
    private boolean staticReference = false;
    /**
     * Cleared every time the expression is rebound; ComputedExpr reads it to decide whether to
     * recompute its chain.
     */
    private boolean evaluated = false;

    /**
     * A null list leaves the expression with no children.
     */
    protected AbstractExpr(final String ssName, final List<GenericExpr> lst) {
        this.name = ssName;
        if (lst != null)
            this.getExprList().addAll(lst);
    }

    @Hidden
    public boolean isEvaluated() {
        return this.evaluated;
    }

    @Hidden
    public void setEvaluated(final boolean flag) {
        this.evaluated = flag;
    }

    protected List<GenericExpr> getExprList() {
        return this.exprList;
    }

    @Hidden
    public GenericExpr getExpr(final int i) {
        return this.getExprList().get(i);
    }

    /**
     * Only reads the child's value; the child must already have been evaluated or able to compute
     * itself lazily.
     */
    protected Object getValue(final int position)
            throws StatementException {
        final GenericExpr refExpr = this.getExpr(position);
        return refExpr.getValue();
    }

    /**
     * Goes through getObjectWrapper rather than the field, so overrides such as ComputedExpr's can
     * compute the value on first read.
     */
    @Hidden
    public Object getValue()
            throws StatementException {
        final ObjectWrapper refWrapper = this.getObjectWrapper(this.getSessionContext());
        return refWrapper.getObjectValue(null);
    }

    protected List<String> exprListToStringList() {
        final List<String> strList = Lists.newArrayList();
        for (final GenericExpr expr : this.getExprList())
            strList.add(expr.toString());
        return strList;
    }

    @Hidden
    public boolean saveToHistory() {
        return true;
    }

    /**
     * Hook that performs no check here; evaluate calls it with this expression just before
     * computeExpr.
     */
    @Hidden
    public Class<?> validateTypes(final GenericExpr calcExpr)
            throws StatementException {
        return null;
    }

    /**
     * Child evaluation inherits the initiating expression's context and variable scope, so nested
     * expressions see the same variables.
     */
    @Hidden
    public GenericExpr evaluate(final GenericExpr initiatingExpr)
            throws StatementException {
        return this.evaluate(initiatingExpr.getSessionContext(), initiatingExpr.getVariables());
    }

    @Hidden
    public GenericExpr evaluate(final DsjiSessionContext userContext)
            throws StatementException {
        return this.evaluate(userContext, userContext.getVariables());
    }

    /**
     * Binding comes first because computeExpr relies on the type manager and variables; returning
     * this lets callers chain getValue.
     */
    @Hidden
    public GenericExpr evaluate(final DsjiSessionContext userContext,
                                final Variables variables)
            throws StatementException {
        this.setSessionContextAndVariables(userContext, variables);

        this.validateTypes(this);

        final ObjectWrapper val = this.computeExpr();
        this.setObjectWrapper(val);
        return this;
    }

    @Hidden
    public void setSessionContextAndVariables(final GenericExpr expr) {
        this.setSessionContextAndVariables(expr.getSessionContext(), expr.getVariables());
    }

    /**
     * Clearing the evaluated flag makes a rebound expression recompute its result instead of
     * reusing one from an earlier binding.
     */
    @Hidden
    public void setSessionContextAndVariables(final DsjiSessionContext userContext,
                                              final Variables var) {
        this.sessionContext = userContext;
        this.variables = var;
        this.setEvaluated(false);
    }

    @Hidden
    public TypeManager getTypeManager() {
        return this.getSessionContext().getTypeManager();
    }

    @Hidden
    public DsjiSessionContext getSessionContext() {
        return this.sessionContext;
    }

    @Hidden
    public Class<?> getClassForName(final String className)
            throws UnsupportedTypeException {
        return this.getTypeManager().getTypeProxyForSimpleClassName(className).getProxyClass();
    }

    @Hidden
    public Variables getVariables() {
        return this.variables;
    }

    @Hidden
    public SessionIO getExecutionIO() {
        return this.getSessionContext().getSessionIO();
    }

    protected void setObjectWrapper(final ObjectWrapper v) {
        this.objectWrapper = v;
    }

    /**
     * The context argument is ignored here; the stored wrapper is returned as is.
     */
    @Hidden
    public ObjectWrapper getObjectWrapper(final DsjiSessionContext userContext)
            throws StatementException {
        return this.objectWrapper;
    }

    @Hidden
    public boolean isStaticReference() {
        return this.staticReference;
    }

    @Hidden
    public void setStaticReference(final boolean b) {
        this.staticReference = b;
    }

    @Hidden
    public String getName() {
        return this.name;
    }

    @Hidden
    public String getCastClassName() {
        return this.castName;
    }

    @Hidden
    public void setCastName(final String val) {
        this.castName = val;
    }

    public boolean isReadOnly() {
        return false;
    }

    /**
     * Recursively validates each child, skipping null entries.
     */
    @Hidden
    public void validateExpr()
            throws ParserException {
        for (final GenericExpr gexpr : this.getExprList()) {
            if (gexpr != null)
                gexpr.validateExpr();
        }
    }

    /**
     * A plain instanceof test, so subclasses of these node types also count as top-level.
     */
    @Hidden
    public boolean isTopLevelExpr() {
        return ((this instanceof IfExpr)
                || (this instanceof ForExpr)
                || (this instanceof ForEachExpr)
                || (this instanceof AssignmentExpr)
                || (this instanceof ComputedExpr)
                || (this instanceof LambdaInvoke)
                || (this instanceof ConstructorExpr)
                || (this instanceof IncDecExpr)
                || (this instanceof ReturnExpr)
                || (this instanceof SingleStatement)
                || (this instanceof StatementBlock));
    }

    @Hidden
    public boolean hasCastClass() {
        return !Strings.isNullOrEmpty(this.getCastClassName());
    }

    @Hidden
    public Class<?> getCastClass()
            throws StatementException {
        return this.getClassForName(this.getCastClassName());
    }

    @Hidden
    public TypeProxy getTypeProxy()
            throws StatementException {
        return this.getObjectWrapper(this.getSessionContext()).getTypeProxy();
    }

    @Hidden
    public Object invokeMethod(final String methodName,
                               final Parameters parms)
            throws StatementException {
        return this.getObjectWrapper(this.getSessionContext()).getTypeProxy().invokeMethod(this, methodName, parms);
    }

    /**
     * Arrays support only the field "length", so a three-element array gives 3 and any other name
     * throws NoSuchAttributeException; every other value delegates to its type proxy.
     */
    @Hidden
    public Object getFieldValue(final String fieldName)
            throws StatementException {
        if (this.isAnArray()) {
            if (fieldName.equals("length"))
                return Array.getLength(this.getValue());

            else
                throw new NoSuchAttributeException(fieldName);
        }
        else {
            return this.getObjectWrapper(this.getSessionContext()).getTypeProxy().getFieldValue(this, fieldName);
        }
    }

    /**
     * The wrapped raw object must be a Class, as for a static class reference; any other object
     * fails the cast with ClassCastException.
     */
    @Hidden
    public Object invokeStaticMethod(final String methodName,
                                     final Parameters parms)
            throws StatementException {
        return PojoProxy.invokeStaticMethod((Class<?>) this.getObjectWrapper(this.getSessionContext()).getRawObject(), methodName, parms);
    }

    @Hidden
    public Object getStaticFieldValue(final String fieldName)
            throws StatementException {
        return PojoProxy.getStaticFieldValue((Class<?>) this.getObjectWrapper(this.getSessionContext()).getRawObject(), fieldName);
    }

    @Hidden
    public boolean isArrayElementReference() {
        return false;
    }

    @Hidden
    public boolean isAttributeReference() {
        return false;
    }

    /**
     * Only NamedReference nodes count as plain variables; AssignmentExpr relies on this to choose
     * its variable branch.
     */
    @Hidden
    public boolean isVariableReference() {
        return (this instanceof NamedReference);
    }

    /**
     * A missing wrapper counts as not an array; for ComputedExpr the first getObjectWrapper call
     * may trigger evaluation of the chain.
     */
    @Hidden
    public boolean isAnArray()
            throws StatementException {
        return (this.getObjectWrapper(this.getSessionContext()) != null)
                && this.getObjectWrapper(this.getSessionContext()).isArray();
    }

    /**
     * Boxed and primitive forms collapse to the boxed class, so int.class and Integer.class both
     * give Integer.class; String stays String, and any other class, arrays included, gives
     * Object.class.
     */
    @Hidden
    public Class<?> getExprType()
            throws StatementException {
        final Class<?> clazz = this.getTypeProxy().getProxyClass();
        if (clazz.equals(String.class))
            return String.class;

        else if (clazz.equals(Character.class) || clazz.equals(char.class))
            return Character.class;

        else if (clazz.equals(Boolean.class) || clazz.equals(boolean.class))
            return Boolean.class;

        else if (clazz.equals(Byte.class) || clazz.equals(byte.class))
            return Byte.class;

        else if (clazz.equals(Short.class) || clazz.equals(short.class))
            return Short.class;

        else if (clazz.equals(Integer.class) || clazz.equals(int.class))
            return Integer.class;

        else if (clazz.equals(Long.class) || clazz.equals(long.class))
            return Long.class;

        else if (clazz.equals(Float.class) || clazz.equals(float.class))
            return Float.class;

        else if (clazz.equals(Double.class) || clazz.equals(double.class))
            return Double.class;

        else
            return Object.class;
    }
}
