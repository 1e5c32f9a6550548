/*
 * Supplies a value on demand from a session context and variables, and may fail with a
 * StatementException.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.Variables;
import com.melrotia.polydsl.grammar.StatementException;

public interface ValueSource<T> {
    T getValue(final DsjiSessionContext sessionContext, final Variables variables)
            throws StatementException;
}
