/*
 * Treats a root name followed by a chain of references ending in an attribute as a method pointer
 * that can be called like a lambda. validateExpr must run first: it turns the final attribute into
 * a method reference and builds the lambda list from the leading references plus that method
 * reference. Each call then fills the method reference's arguments and evaluates a new
 * ComputedExpr over the root and the lambda list. It uses this object's own variables, with the
 * caller's variables set as their parent.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.base.Joiner;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.refs.AttributeReference;
import com.melrotia.dsji.grammar.refs.ComputedReference;
import com.melrotia.dsji.grammar.refs.MethodReference;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.util.Hidden;

import java.util.List;

import static com.google.common.collect.Lists.newArrayList;
import static java.lang.String.format;

public class MethodPointer
        extends LambdaExpr {
    private final String rootName;
    private final NamedReference namedRef;
    private final List<ComputedReference> referenceList;
    /**
     * Filled by validateExpr and then reused unchanged by every call.
     */
    private final List<ComputedReference> lambdaList = newArrayList();
    /**
     * Null until validateExpr runs, so validateExpr must come before any evaluation.
     */
    private MethodReference methodRef;

    @Hidden
    public MethodPointer(final String rootName, final List<ComputedReference> referenceList) {
        super("Method pointer");
        this.rootName = rootName;
        this.referenceList = referenceList;
        // The root is resolved at each evaluation by NamedReference: first as a variable,
        // otherwise as a known simple class name.
        this.namedRef = new NamedReference(this.getRootName());
    }

    @Hidden
    public void validateExpr()
            throws ParserException {
        super.validateExpr();

        // Example: with references [a, b], b must be an AttributeReference. It becomes the method
        // reference, and the lambda list becomes [a, method b]. With the single reference [m], the
        // list is just [method m]. An empty or null list, or one whose last entry is not an
        // attribute, is rejected.
        if (this.getReferenceList() == null || this.getReferenceList().size() == 0) {
            throw new ParserException("Invalid Method Pointer");
        }

        final ComputedReference lastRef = this.getReferenceList().get(this.getReferenceList().size() - 1);
        if (!(lastRef instanceof AttributeReference)) {
            throw new ParserException("Invalid Method Pointer");
        }

        // Arguments are not known yet; each call replaces this method reference's argument list
        // before it evaluates.
        this.methodRef = new MethodReference(lastRef.getAttributeName(), null);

        final int cnt = this.getReferenceList().size();

        if (cnt > 1) {
            this.getLambdaList().addAll(this.getReferenceList().subList(0, cnt - 1));
        }

        this.getLambdaList().add(this.getMethodRef());
    }

    private String getRootName() {
        return this.rootName;
    }

    private NamedReference getNamedRef() {
        return this.namedRef;
    }

    private List<ComputedReference> getReferenceList() {
        return this.referenceList;
    }

    private List<ComputedReference> getLambdaList() {
        return this.lambdaList;
    }

    private MethodReference getMethodRef() {
        return this.methodRef;
    }

    @Hidden
    public Object evalLambdaExprWithObjects(final Variables parentVariables,
                                            final SessionIO results,
                                            final Object... args)
            throws StatementException {
        final List<GenericExpr> exprList = newArrayList();

        // Each raw argument object is wrapped as an IntermediateExpr so that calls with objects
        // can share the expression-based path below.
        for (final Object obj : args) {
            final ObjectWrapper wrapper = ObjectWrapper.create(this, obj);
            final IntermediateExpr expr = new IntermediateExpr("none", wrapper);
            exprList.add(expr);
        }

        return this.evalLambdaExprWithExprs(parentVariables, results, exprList);
    }

    @Hidden
    public Object evalLambdaExprWithExprs(final Variables parentVariables,
                                          final SessionIO results,
                                          final List<GenericExpr> exprList)
            throws StatementException {
        // Each call clears the evaluated flag, makes the caller's variables the parent of this
        // object's variables, and resets them before use.
        this.setEvaluated(false);
        this.getVariables().setParentVariables(parentVariables);
        this.getVariables().reset();

        // The same method reference is used by every call, so arguments left from the previous
        // call are cleared first. A null list leaves the method with no arguments.
        this.getMethodRef().getExprList().clear();

        if (exprList != null) {
            this.getMethodRef().getExprList().addAll(exprList);
        }

        // A new ComputedExpr is built for each call over the same root and lambda list, and only
        // its unwrapped value is returned.
        final ComputedExpr computedExpr = new ComputedExpr(this.getNamedRef(), this.getLambdaList());
        return computedExpr.evaluate(this.getSessionContext(), this.getVariables()).getValue();
    }

    public String toString() {
        return format("#%s%s", this.getRootName(), Joiner.on("").join(referenceList));
    }
}
