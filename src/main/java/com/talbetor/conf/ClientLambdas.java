/*
 * Maps each constant to a lambda text and exposes the whole set as LambdaDescription objects, each
 * named by the constant's name() and carrying its text, in declaration order.
 */
package com.talbetor.conf;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.melrotia.dsji.LambdaDescription;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public enum ClientLambdas {
    AssignMethod("#vars.assign"),
    UnassignMethod("#vars.unassign");

    private final String lambdaText;

    ClientLambdas(String lambdaText) {
        this.lambdaText = lambdaText;
    }

    private String getLambdaText() {
        return this.lambdaText;
    }

    // CHECKSTYLE:OFF
    public static Collection<LambdaDescription> getLambdas() {
        final List<ClientLambdas> lambdaList = Arrays.asList(values());
        // Collections2.transform returns a lazy view, so every iteration of the result calls apply
        // again and builds new LambdaDescription objects instead of reusing earlier ones.
        return Collections2.transform(
                lambdaList,
                new Function<ClientLambdas, LambdaDescription>() {
                    public LambdaDescription apply(final ClientLambdas lambda) {
                        return new LambdaDescription(lambda.name(), lambda.getLambdaText());
                    }
                });
        // CHECKSTYLE:ON
    }
}
