/*
 * Immutable pairing of a variable name with the ValueSource that supplies its value, both fixed at
 * construction.
 */
package com.melrotia.dsji;

import com.melrotia.dsji.grammar.expr.ValueSource;

public class VariableDescription {

    private final String name;
    private final ValueSource<?> valueSource;

    public VariableDescription(final String name, final ValueSource<?> valueSource) {
        this.name = name;
        this.valueSource = valueSource;
    }

    public String getName() {
        return this.name;
    }

    public ValueSource<?> getValueSource() {
        return this.valueSource;
    }
}
