/*
 * Base for expressions whose operands are child expressions. evaluate runs every child before the
 * inherited evaluation. validateNumericArgTypes picks one numeric result class for the operation
 * and records it in a set of flags. Subclasses then call getValueWithCast to narrow a long or
 * double result to that class, and use validateClassMatch, isClassMatch and getInvalidTypeMsg to
 * check operand classes and build error text. The first validateNumericArgTypes call fixes the
 * chosen class, and later calls and casts reuse it, so that call has to come before any
 * getValueWithCast.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.util.NumericType;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.util.Arrays;
import java.util.List;

public abstract class ExprWithDelegate
        extends AbstractExpr {
    /**
     * Starts as Number.class. While it still holds Number.class, validateNumericArgTypes asks
     * NumericType to rank the arguments; otherwise it takes this value as the ranking class
     * directly.
     */
    private Class<?> highestRankingNumericArgFoundInValidate = Number.class;
    /**
     * Null until the first validateNumericArgTypes call. Once set it is never recomputed, so later
     * calls with different arguments still get the same class.
     */
    private Class<?> rankingClass = null;
    private boolean useDecimal = false;
    /**
     * At most one of the six size flags is set, the one matching the ranking class. If that class
     * is none of the six primitive kinds or their wrappers, all the flags stay false and both
     * getValueWithCast overloads throw.
     */
    private boolean useByte = false;
    private boolean useShort = false;
    private boolean useInteger = false;
    private boolean useLong = false;
    private boolean useFloat = false;
    private boolean useDouble = false;

    /**
     * A null array passes null on as the child list; otherwise the children keep their given order
     * under the fixed name "expression".
     */
    protected ExprWithDelegate(GenericExpr... exprs) {
        super("expression", (exprs == null) ? null : Arrays.asList(exprs));
    }

    private Class<?> getHighestRankingNumericArgFoundInValidate() {
        return this.highestRankingNumericArgFoundInValidate;
    }

    protected boolean useDecimal() {
        return this.useDecimal;
    }

    private Class getRankingClass() {
        return this.rankingClass;
    }

    /**
     * Every child is evaluated in list order, with the same context and variables, before the
     * inherited evaluation runs.
     */
    @Override
    public GenericExpr evaluate(DsjiSessionContext sessionContext, Variables variables)
            throws StatementException {
        for (GenericExpr expr : getExprList())
            expr.evaluate(sessionContext, variables);

        return super.evaluate(sessionContext, variables);
    }

    /**
     * Narrows an integral result to the class chosen by validateNumericArgTypes. For example, with
     * a Byte ranking class, 300L becomes the byte 44, because the cast keeps only the low eight
     * bits. If no integral flag is set it throws a StatementException naming the ranking class.
     */
    protected Number getValueWithCast(long result)
            throws StatementException {
        if (this.useByte)
            return (byte) result;
        else if (this.useShort)
            return (short) result;
        else if (this.useInteger)
            return (int) result;
        else if (this.useLong)
            return result;
        else
            throw new StatementException("Invalid class: " + getRankingClass().getName());
    }

    /**
     * Does the same for decimal results: the float flag casts to float, the double flag returns
     * the value unchanged, and anything else throws.
     */
    protected Number getValueWithCast(double result)
            throws StatementException {
        if (this.useFloat)
            return (float) result;
        else if (this.useDouble)
            return result;
        else
            throw new StatementException("Invalid class: " + getRankingClass().getName());
    }

    /**
     * The first call computes the ranking class, then derives useDecimal and the single size flag
     * from it. Later calls skip all of this and return the stored class, whatever arguments they
     * receive.
     */
    protected Class validateNumericArgTypes(Object... objs) {
        if (getRankingClass() == null) {
            if (getHighestRankingNumericArgFoundInValidate() == Number.class)
                rankingClass = NumericType.getHighestRankingNumericArg(objs);
            else
                rankingClass = getHighestRankingNumericArgFoundInValidate();

            this.useDecimal = NumericType.useDecimalNumericArgs(getRankingClass());
            final Class clazz = getRankingClass();
            // Primitive and wrapper classes are both accepted, so int.class and Integer.class set
            // the same flag.
            if (clazz.equals(Byte.class) || clazz.equals(byte.class))
                this.useByte = true;
            else if (clazz.equals(Short.class) || clazz.equals(short.class))
                this.useShort = true;
            else if (clazz.equals(Integer.class) || clazz.equals(int.class))
                this.useInteger = true;
            else if (clazz.equals(Long.class) || clazz.equals(long.class))
                this.useLong = true;
            else if (clazz.equals(Float.class) || clazz.equals(float.class))
                this.useFloat = true;
            else if (clazz.equals(Double.class) || clazz.equals(double.class))
                this.useDouble = true;
        }
        return getRankingClass();
    }

    /**
     * Collects every non-null class that does not fit matchClass and throws one exception that
     * lists them all. When matchClass is numeric, a class fits only if it is numeric and
     * NumericType.isAssignable accepts it; otherwise Class.isAssignableFrom decides. Null entries
     * are skipped, so an all-null array passes.
     */
    protected void validateClassMatch(Class<?> matchClass, Class<?>... classes)
            throws StatementException {
        List<Class<?>> classList = Lists.newArrayList();
        for (final Class<?> clazz : classes) {
            if (clazz == null)
                continue;
            else if (isClassMatch(Number.class, matchClass)) {
                if (!isClassMatch(Number.class, clazz)) {
                    // Invalid type
                    classList.add(clazz);
                }
                else if (!NumericType.isAssignable(matchClass, clazz)) {
                    // Invalid type
                    classList.add(clazz);
                }
            }
            else {
                if (!matchClass.isAssignableFrom(clazz)) {
                    // Invalid type
                    classList.add(clazz);
                }
            }
        }
        if (classList.size() > 0) {
            // Example: with matchClass Integer and a String and a Boolean failing, the text is
            // "Expecting type Integer but encountered types String, Boolean in expression: "
            // followed by this expression passed through Utils.quote.
            final StringBuilder sbuf = new StringBuilder("Expecting type " +
                                                         matchClass.getSimpleName() +
                                                         " but encountered type" + ((classList.size() > 1) ? "s" : "") +
                                                         " ");
            final List<String> strList = Lists.newArrayList();
            for (final Class clazz : classList)
                strList.add(clazz.getSimpleName());
            Joiner.on(", ").appendTo(sbuf, strList);
            sbuf.append(" in expression: " + Utils.quote(this.toString()));
            throw new StatementException(sbuf.toString());
        }
    }

    /**
     * Returns true when every non-null class fits matchClass and stops at the first misfit. An
     * empty or all-null array yields true. Only numeric pairs go through NumericType.isAssignable;
     * a non-numeric class checked against a numeric matchClass falls to Class.isAssignableFrom
     * instead.
     */
    protected static boolean isClassMatch(Class<?> matchClass, Class<?>... classes) {
        final boolean classToMatch = NumericType.isANumber(matchClass);
        for (final Class clazz : classes) {
            if (clazz == null)
                continue;
            else if (classToMatch && NumericType.isANumber(clazz)) {
                if (!NumericType.isAssignable(matchClass, clazz))
                    return false;
            }
            else {
                if (!matchClass.isAssignableFrom(clazz))
                    return false;
            }
        }
        return true;
    }

    /**
     * Builds the message without throwing, naming only the non-null classes. The plural "s"
     * appears only for two or more classes, e.g. "Invalid types String, Long in expression "
     * followed by the quoted expression.
     */
    protected String getInvalidTypeMsg(Class<?>... classes) {
        final List<Class> classList = Lists.newArrayList();
        for (final Class clazz : classes)
            if (clazz != null)
                classList.add(clazz);

        final StringBuilder sbuf = new StringBuilder("Invalid type");
        sbuf.append((classList.size() > 1) ? "s " : " ");
        final List<String> strList = Lists.newArrayList();
        for (final Class<?> clazz : classList)
            strList.add(clazz.getSimpleName());
        Joiner.on(", ").appendTo(sbuf, strList);
        sbuf.append(" in expression " + Utils.quote(this.toString()));
        return sbuf.toString();
    }

    /**
     * Prints the children's text joined by commas inside one pair of parentheses.
     */
    @Override
    public String toString() {
        return "(" + Joiner.on(", ").join(exprListToStringList()) + ")";
    }
}
