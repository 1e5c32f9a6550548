/*
 * Stores named lambdas for one session. addLambda compiles a description's text through the
 * context's grammar and keeps the result under its name, and a later add with the same name
 * replaces the earlier one. addLambdas stops at the first failure, and lambdas added before it
 * stay stored.
 */
package com.melrotia.dsji;

import com.google.common.collect.Maps;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Collection;
import java.util.Map;

public class Lambdas {

    /**
     * Guava's concurrent map rejects null keys and values, so a description with a null name fails
     * on put.
     */
    private final Map<String, LambdaExpr> lambdaMap = Maps.newConcurrentMap();
    private final DsjiSessionContext lambdaContext;

    public Lambdas(final DsjiSessionContext lambdaContext) {
        this.lambdaContext = lambdaContext;
    }

    private DsjiSessionContext getLambdaContext() {
        return this.lambdaContext;
    }

    public void addLambda(final LambdaDescription lambda)
            throws StatementException {

        final DsjiSessionContext context = getLambdaContext();

        // Compiles before storing, so text that fails to compile leaves the map unchanged.
        final LambdaExpr lambdaExpr = context.getGrammar().evalLambda(context, lambda.getLambdaText());

        this.lambdaMap.put(lambda.getName(), lambdaExpr);
    }

    public LambdaExpr getLambda(final String name) {
        // Returns null for a name that was never added.
        return this.lambdaMap.get(name);
    }

    public void addLambdas(final Collection<LambdaDescription> lambdas)
            throws StatementException {
        for (final LambdaDescription lambda : lambdas) {
            addLambda(lambda);
        }
    }
}
