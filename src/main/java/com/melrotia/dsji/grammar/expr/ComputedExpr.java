/*
 * Evaluates a chain of references applied in turn to an initial expression, such as a field access
 * followed by an array index. evaluateExprList evaluates the initial expression and then applies
 * each reference to the current value, wrapped as an IntermediateExpr. Only the first reference
 * sees the initial expression's static flag. getObjectWrapper runs the whole chain once per
 * binding, guided by the evaluated flag. getLhsValue stops before the last reference, which gives
 * the container that AssignmentExpr writes into.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.refs.ArrayIndexReference;
import com.melrotia.dsji.grammar.refs.AttributeReference;
import com.melrotia.dsji.grammar.refs.ComputedReference;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

public class ComputedExpr
        extends ExprWithoutDelegate {
    private final List<ComputedReference> computedValueList;

    public ComputedExpr(final GenericExpr initialExpr,
                        final List<ComputedReference> cvList) {
        // The initial expression becomes child 0, which getInitialExpr reads.
        super("Computed expr for " + initialExpr.getName(), initialExpr);
        this.computedValueList = (cvList != null) ? cvList : Lists.newArrayList();
    }

    private GenericExpr getInitialExpr() {
        return this.getExpr(0);
    }

    private List<ComputedReference> getComputedValueList() {
        return this.computedValueList;
    }

    /**
     * Requires at least one reference; with an empty list, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private ComputedReference getFinalComputedValue() {
        return this.getComputedValueList().get(this.getComputedValueList().size() - 1);
    }

    public ObjectWrapper getLhsValue()
            throws StatementException {
        // For a chain a.b.c this evaluates a and then b, leaving the stored wrapper on the value
        // of a.b.
        this.evaluateExprList(this.getComputedValueList().subList(0, this.getComputedValueList().size() - 1));
        final ObjectWrapper lhsWrapper = super.getObjectWrapper(this.getSessionContext());
        // The stored wrapper holds only the container, so the full chain must be evaluated again.
        this.setEvaluated(false);
        return lhsWrapper;
    }

    @Override
    public boolean isArrayElementReference() {
        return (this.getFinalComputedValue() instanceof ArrayIndexReference);
    }

    public Integer getArrayIndex()
            throws StatementException {
        final ComputedReference computedExpr = this.getFinalComputedValue();
        return computedExpr.getArrayIndex(this);
    }

    public boolean isAttributeReference() {
        return (this.getFinalComputedValue() instanceof AttributeReference);
    }

    public String getAttributeName()
            throws StatementException {
        return this.getFinalComputedValue().getAttributeName();
    }

    protected void evaluateExprList(final List<ComputedReference> computeList)
            throws StatementException {

        // The flag is set before the loop, so the getObjectWrapper calls inside it return the
        // partial result instead of starting the full chain again.
        this.setEvaluated(true);

        // Evaluate the first value
        this.getInitialExpr().evaluate(this);
        final ObjectWrapper wrapper = this.getInitialExpr().getObjectWrapper(this.getSessionContext());
        this.setObjectWrapper(wrapper);
        // True when the initial expression is a static class reference; after the first step it is
        // cleared, because later values are instances.
        boolean isStatic = this.getInitialExpr().isStaticReference();

        // Evaluate the other values
        for (final ComputedReference ref : computeList) {

            final String name = ref.getName();

            // A null intermediate value stops the chain with a StatementException before any
            // reference is applied to it.
            if (this.getObjectWrapper(this.getSessionContext()).isNull())
                throw new StatementException(String.format("Cannot call null%s in %s", ref.toString(), name));

            final GenericExpr currRef = new IntermediateExpr(name + " computed val", this.getObjectWrapper(this.getSessionContext()));
            currRef.setSessionContextAndVariables(this);
            currRef.setStaticReference(isStatic);

            // Each reference computes its value from the current one, and the result becomes the
            // new current value.
            final Object obj = ref.getValue(currRef);
            final ObjectWrapper internalVal = ObjectWrapper.create(currRef, obj);
            this.setObjectWrapper(internalVal);
            isStatic = false;
        }
    }

    @Override
    public ObjectWrapper getObjectWrapper(final DsjiSessionContext userContext)
            throws StatementException {
        // A bound but unevaluated chain runs in full here, so the first read after binding
        // triggers the computation.
        if (!this.isEvaluated())
            this.evaluateExprList(this.getComputedValueList());
        return super.getObjectWrapper(userContext);
    }

    @Override
    public String toString() {
        final List<String> strList = Lists.newArrayList();

        strList.add(this.getInitialExpr().toString());

        for (final ComputedReference ref : this.getComputedValueList())
            strList.add(ref.toString());

        // Parts are joined with no separator, so each reference's own text supplies any
        // punctuation.
        return Joiner.on("").join(strList);
    }
}
