/*
 * Base for lambdas used as values. evaluate captures the caller's Variables, creates a child
 * Lambda-scope Variables for the body, validates types and wraps the lambda itself as its result.
 * Subclasses implement the two call forms. evaluateLambda calls the object form with the captured
 * Variables as parent and writes one timestamped success or exception line to a LambdaOutput, so
 * errors do not escape.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.shellobjects.LambdaOutput;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.util.Hidden;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class LambdaExpr
        extends ExprWithoutDelegate
        implements ReportOutput {
    private static final Log logger = LogFactory.getLog(LambdaExpr.class);

    /**
     * Holds the captured caller scope; it stays null until evaluate runs and is then passed as the
     * parent on every evaluateLambda call.
     */
    private Variables lambdaVariables = null;

    @Hidden
    protected LambdaExpr(String name) {
        super(name);
    }

    @Hidden
    protected LambdaExpr(String name, List<GenericExpr> exprList) {
        super(name, exprList);
    }

    private Variables getLambdaVariables() {
        return this.lambdaVariables;
    }

    @Override
    @Hidden
    public GenericExpr evaluate(DsjiSessionContext sessionContext, Variables variables)
            throws StatementException {

        this.lambdaVariables = variables;

        // The local variable shadows the field. This new scope's parent is the captured caller
        // scope, and it becomes the lambda's own Variables.
        final Variables lambdaVariables = new Variables(Variables.ScopeType.Lambda, getLambdaVariables());
        lambdaVariables.setSessionContext(sessionContext);

        setSessionContextAndVariables(sessionContext, lambdaVariables);

        validateTypes(this);

        // The lambda wraps itself, so using it as a value yields the lambda object, which can be
        // called later.
        setObjectWrapper(ObjectWrapper.create(this, this));
        return this;
    }

    @Hidden
    public abstract Object evalLambdaExprWithExprs(final Variables parentVariables, final SessionIO results, final List<GenericExpr> exprList)
            throws StatementException;

    @Hidden
    public abstract Object evalLambdaExprWithObjects(final Variables parentVariables, final SessionIO results, final Object... objArgs)
            throws StatementException;

    @Hidden
    public Object evaluateLambda(final LambdaOutput lambdaOutput, final Object... objArgs) {
        Object retval = null;
        try {
            final SessionIO results = new SessionIO();
            Throwable throwable = null;
            // Invoke the lambda
            try {
                retval = evalLambdaExprWithObjects(this.getLambdaVariables(), results, objArgs);
            }
            catch (final Throwable e) {
                throwable = e;
                logger.error(e);
            }

            // A call that returned normally still counts as failed when the SessionIO reports no
            // success; its recorded exception is then reported instead.
            if (throwable == null && !results.hadSuccess())
                throwable = results.getExceptionThrown();

            // Output the results
            String str;
            if (throwable != null)
                str = String.format("%s - [%s] Exception: %s - %s ",
                                    new Date(System.currentTimeMillis()),
                                    this,
                                    throwable.getClass().getSimpleName(),
                                    throwable.getMessage());
            else
                str = String.format("%s - [%s] Success: %s",
                                    new Date(System.currentTimeMillis()),
                                    this,
                                    results);

            if (lambdaOutput != null)
                lambdaOutput.add(str);
        }
        catch (final Throwable e) {
            logger.error(e);
        }

        return retval;
    }

    @Override
    @Hidden
    public String getReportOutput(Object val) {
        return val.toString();
    }
}
