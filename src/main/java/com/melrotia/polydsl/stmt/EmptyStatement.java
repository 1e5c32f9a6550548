package com.melrotia.polydsl.stmt;

import com.melrotia.polydsl.grammar.DslStatement;
import com.melrotia.polydsl.shell.SessionIO;

/**
 * An empty statement, such as a lone ";": it does nothing.
 */
public class EmptyStatement
        extends DslStatement {
    @Override
    public void evaluateStatement(final SessionIO results) {
    }
}
