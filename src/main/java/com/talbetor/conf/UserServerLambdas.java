/*
 * Pairs each lambda's constant name with a '#'-prefixed call path such as console.println or
 * vars.assign; getLambdas exposes them all as LambdaDescription objects.
 */
package com.talbetor.conf;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.melrotia.dsji.LambdaDescription;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public enum UserServerLambdas {

    PrintMethod("#console.println"),
    SprintfMethod("#console.sprintf"),
    DescribeMethod("#vars.describe"),
    RefsMethod("#vars.getReferences"),
    EvalMethod("#vars.evalLambda"),
    AssignMethod("#vars.assign"),
    UnassignMethod("#vars.unassign"),
    SetPersistedMethod("#vars.setPersisted"),
    IsPersistedMethod("#vars.isPersisted");

    private UserServerLambdas(final String lambdaText) {
        this.lambdaText = lambdaText;
    }

    private String getLambdaText() {
        return this.lambdaText;
    }

    /**
     * Collections2.transform returns a lazy view over the constants, so each pass over the result
     * builds fresh LambdaDescription objects from name() and the stored text.
     */
    public static Collection<LambdaDescription> getLambdas() {
        final List<UserServerLambdas> lambdaList = Arrays.asList(UserServerLambdas.values());
        return Collections2.transform(lambdaList, new Function<UserServerLambdas, LambdaDescription>() {
            @Override
            public LambdaDescription apply(final UserServerLambdas lambda) {
                return new LambdaDescription(lambda.name(), lambda.getLambdaText());
            }
        });
    }


    /**
     * Set once by the constructor and read only through getLambdaText.
     */
    private final String lambdaText;
}
