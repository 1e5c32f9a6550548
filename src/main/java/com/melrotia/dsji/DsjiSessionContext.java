/*
 * Per-session state for the shell: grammar, type manager, variables, named lambdas, a log, console
 * output and the last result. The constructor binds the variables back to this context so they can
 * reach it. The logging hook and the begin and end evaluation hooks have empty bodies here.
 * Formatting a value for display goes through ObjectWrapper.
 */
package com.melrotia.dsji;

import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.shellobjects.ConsoleOutput;
import com.melrotia.dsji.shellobjects.Log;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.util.DsjiGrammar;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.DslSessionContext;
import com.melrotia.util.Hidden;
import com.melrotia.util.LogLevel;

public class DsjiSessionContext
        extends DslSessionContext
        implements SupportsLogging {

    @Override
    @Hidden
    public DsjiGrammar getGrammar() {
        // The cast holds because the constructor always hands a DsjiGrammar to super.
        return (DsjiGrammar) super.getGrammar();
    }

    /**
     * These three receive this during field initialization, which runs before typeManager and
     * variables are assigned, so their constructors see those two fields as null.
     */
    private final Log log = new Log(this);
    private final Lambdas lambdas = new Lambdas(this);
    public final ConsoleOutput out = new ConsoleOutput(this);
    private Object lastResult = null;

    private final TypeManager typeManager;
    private final Variables variables;

    public DsjiSessionContext(final TypeManager typeManager, final Variables variables) {
        super(new DsjiGrammar());

        this.typeManager = typeManager;
        this.variables = variables;
        // Binds the variables to this context; it goes through the getter, so it must follow the
        // assignment above.
        this.getVariables().setSessionContext(this);

    }

    public ConsoleOutput getConsoleOutput() {
        return out;
    }

    @Hidden
    public TypeManager getTypeManager() {
        return typeManager;
    }

    @Hidden
    public Variables getVariables() {
        return variables;
    }

    @Hidden
    public Variables getParentVariables() {
        // Parent lookup is delegated entirely to the variables object.
        return getVariables().getParentVariables();
    }

    @Hidden
    public Log getLog() {
        return this.log;
    }

    @Hidden
    public Lambdas getLambdas() {
        return this.lambdas;
    }

    @Hidden
    public LambdaExpr getLambda(final String name) {
        // Returns null when no lambda was stored under the name.
        return getLambdas().getLambda(name);
    }

    @Hidden
    public long getUserId() {
        return -1;
    }

    @Override
    @Hidden
    public void addLogEntry(final org.apache.commons.logging.Log logger,
                            final LogLevel logLevel,
                            final boolean writeToXmpp,
                            final String msg) {
    }

    @Hidden
    public Object getLastResult() {
        return this.lastResult;
    }

    @Hidden
    public void setLastResult(final Object lastResult) {
        this.lastResult = lastResult;
    }

    @Hidden
    public void onBeginStatementEvaluation() {
        // Do nothing
    }

    @Hidden
    public void onEndStatementEvaluation()
            throws StatementException {
        // Do nothing
    }

    @Hidden
    public String toString(final Object obj)
            throws StatementException {
        // Formatting is delegated to ObjectWrapper, and any StatementException it raises is passed
        // on to the caller.
        final ObjectWrapper wrapper = ObjectWrapper.create(this, obj);
        return wrapper.toStringWithException();
    }
}
