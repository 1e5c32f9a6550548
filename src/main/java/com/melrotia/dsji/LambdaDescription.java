package com.melrotia.dsji;

/**
 * A named lambda given as source text; Lambdas evaluates the text and registers it under the name.
 */
public class LambdaDescription {
    private final String name;
    private final String lambdaText;

    public LambdaDescription(final String name, final String lambdaText) {
        this.name = name;
        this.lambdaText = lambdaText;
    }

    public String getName() {
        return this.name;
    }

    public String getLambdaText() {
        return this.lambdaText;
    }
}
