/*
 * Exposes a ValueSource as an expression that always reports itself read-only. Its value is
 * fetched anew on each getObjectWrapper call, using the given session context and this
 * expression's variables.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.grammar.ObjectWrapper;

public class ValueSourceExpr
        extends ExprWithoutDelegate {

    private final ValueSource valueSource;

    public ValueSourceExpr(final String name, final ValueSource valueSource) {
        super(name);
        this.valueSource = valueSource;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    private ValueSource getValueSource() {
        return this.valueSource;
    }

    @Override
    public ObjectWrapper getObjectWrapper(final DsjiSessionContext sessionContext)
            throws com.melrotia.polydsl.grammar.StatementException {
        // Nothing is cached, so each call queries the source again and successive reads can differ
        // if the source's result changes.
        final Object val = getValueSource().getValue(sessionContext, this.getVariables());
        return ObjectWrapper.create(this, val);
    }
}
