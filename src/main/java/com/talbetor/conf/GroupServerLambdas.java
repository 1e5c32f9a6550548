/*
 * Lists the lambda texts of the group server as nine constants, each exposed by getLambdas as a
 * LambdaDescription named by name(); the assign and unassign entries repeat those in
 * ClientLambdas, and two more entries handle the persisted flag.
 */
package com.talbetor.conf;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.melrotia.dsji.LambdaDescription;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public enum GroupServerLambdas {
    PrintMethod("#console.println"),
    SprintfMethod("#console.sprintf"),
    DescribeMethod("#vars.describe"),
    EvalMethod("#vars.evalLambda"),
    RefsMethod("#vars.getReferences"),

    AssignMethod("#vars.assign"),
    UnassignMethod("#vars.unassign"),
    SetPersistedMethod("#vars.setPersisted"),
    IsPersistedMethod("#vars.isPersisted");

    private final String lambdaText;

    GroupServerLambdas(String lambdaText) {
        this.lambdaText = lambdaText;
    }

    private String getLambdaText() {
        return this.lambdaText;
    }

    // CHECKSTYLE:OFF
    public static Collection<LambdaDescription> getLambdas() {
        final List<GroupServerLambdas> lambdaList = Arrays.asList(values());
        // Lazy view as in ClientLambdas: the descriptions are rebuilt on each iteration and follow
        // declaration order, so reordering the constants reorders the result.
        return Collections2.transform(
                lambdaList,
                new Function<GroupServerLambdas, LambdaDescription>() {
                    public LambdaDescription apply(final GroupServerLambdas lambda) {
                        return new LambdaDescription(lambda.name(), lambda.getLambdaText());
                    }
                });
        // CHECKSTYLE:ON
    }
}
