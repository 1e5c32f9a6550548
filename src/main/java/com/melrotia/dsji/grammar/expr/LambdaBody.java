/*
 * Holds a lambda's formal parameters and statement list. LambdaExpr.evaluate must run first to
 * create the lambda's own Variables, otherwise a call throws. Each call reparents and resets those
 * Variables, type-checks and assigns each parameter, and runs the statements in order until a
 * top-level ReturnExpr. The result is the value of that return or of the last statement. The
 * expression form evaluates its argument expressions in the caller's variables and then hands the
 * values to the object form.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.type.PojoProxy;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.util.List;

public class LambdaBody
        extends LambdaExpr {
    /**
     * Elements are copied in from the constructor argument, so later changes to the caller's list
     * do not affect this one; a null argument leaves it empty.
     */
    private final List<LambdaParam> formalParamList = Lists.newArrayList();

    @Hidden
    public LambdaBody(List<LambdaParam> formalParamList, List<GenericExpr> exprList) {
        super("lambda body", exprList);

        if (formalParamList != null)
            getFormalParamList().addAll(formalParamList);
    }

    private List<LambdaParam> getFormalParamList() {
        return this.formalParamList;
    }

    /**
     * Marks every statement unevaluated whatever flag is passed in, so each statement's flag is
     * false before a call runs.
     */
    @Override
    @Hidden
    public void setEvaluated(boolean evaluated) {
        super.setEvaluated(evaluated);
        for (final GenericExpr lambda : getExprList())
            lambda.setEvaluated(false);
    }

    @Override
    @Hidden
    public Object evalLambdaExprWithExprs(Variables parentVariables, SessionIO results, List<GenericExpr> exprList)
            throws StatementException {
        // Arguments are evaluated in the caller's context before being bound.
        final List<Object> objArgs = Lists.newArrayList();
        for (final GenericExpr arg : exprList)
            objArgs.add(arg.evaluate(getSessionContext(), parentVariables).getValue());

        return evalLambdaExprWithObjects(parentVariables, results, objArgs.toArray(new Object[objArgs.size()]));
    }

    @Override
    @Hidden
    public Object evalLambdaExprWithObjects(Variables parentVariables, SessionIO results, Object... objArgs)
            throws StatementException {
        if (getVariables() == null)
            throw new StatementException("LambdaExpr.evaluate() not called.");

        // Done on every call and before any parameter is bound, so reset cannot undo the bindings
        // made below.
        setEvaluated(false);
        getVariables().setParentVariables(parentVariables);
        getVariables().reset();

        final List<Object> actualParamsList = Lists.newArrayList();
        if (objArgs != null)
            actualParamsList.addAll(Lists.newArrayList(objArgs));

        // Only too few arguments fail; extra arguments are accepted and ignored. For example, two
        // formal parameters with one argument gives a message stating 2 expected and 1 given.
        if (this.getFormalParamList().size() > actualParamsList.size())
            throw new StatementException("Expecting " +
                                         this.getFormalParamList().size() + Utils.plural(" argument", this.getFormalParamList().size()) +
                                         " for lambda but invoked with " + actualParamsList.size() + ".");

        int i = 0;
        for (final LambdaParam formalParam : getFormalParamList()) {
            final String name = formalParam.getName();
            final Object actualParam = actualParamsList.get(i++);

            // Untyped parameters accept any value. Typed ones are checked against the argument's
            // runtime class when the argument is not null.
            if (!Strings.isNullOrEmpty(formalParam.getType()) && actualParam != null) {
                final Class<?> formalParamClass = getClassForName(formalParam.getType());
                final Class<?> actualParamClass = actualParam.getClass();
                if (!PojoProxy.areCompatibleParams(formalParamClass, actualParamClass))
                    throw new StatementException("Type " + formalParam.getType() + " for parameter " + name + " incompatible with value " + Utils.quote(actualParam.toString()));
            }

            getVariables().assignVariable(name, ObjectWrapper.create(this, actualParam));
        }

        Object retval = null;
        // Only a ReturnExpr at the top level of the body stops this loop. Without one, the last
        // statement's value is the result, and an empty body returns null.
        for (final GenericExpr lambda : getExprList()) {
            retval = lambda.evaluate(getSessionContext(), getVariables()).getValue();
            if (lambda instanceof ReturnExpr)
                break;
        }

        return retval;
    }

    @Override
    public String toString() {
        // Example: parameters "int a" and "b" with the single statement a print as "#{int a, b ->
        // a}"; with no parameters only the statements appear inside "#{...}".
        final String stmts = Joiner.on(" ").join(exprListToStringList());
        if (this.getFormalParamList().size() == 0)
            return String.format("#{%s}", stmts);
        else
            return String.format("#{%s -> %s}", Joiner.on(", ").join(this.getFormalParamList()), stmts);
    }

    /**
     * A null type is stored as an empty string, which marks the parameter as untyped both for the
     * check in evalLambdaExprWithObjects and in toString.
     */
    public static class LambdaParam {
        private final String type;
        private final String name;

        public LambdaParam(String type, String name) {
            this.type = (type == null) ? "" : type;
            this.name = name;
        }

        public String getType() {
            return this.type;
        }

        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            if (Strings.isNullOrEmpty(getType()))
                return getName();
            else
                return String.format("%s %s", getType(), getName());
        }
    }
}
