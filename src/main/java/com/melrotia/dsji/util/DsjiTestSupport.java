/*
 * Test helper that parses dsji text through the base DslTestSupport, then validates and evaluates
 * it against a session context and checks the outcome. setSessionContext must be called first,
 * because the eval methods, getValue and the assert helpers all read the context, and getValue
 * dereferences it directly. Statements go through evalStatement and expressions through evalExpr,
 * and the assert helpers build on those two.
 */
package com.melrotia.dsji.util;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.DslGrammar;
import com.melrotia.polydsl.grammar.DslStatement;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.ShellException;
import com.melrotia.polydsl.util.DslTestSupport;

public class DsjiTestSupport
        extends DslTestSupport {

    private DsjiSessionContext sessionContext;

    public DsjiTestSupport(final DslGrammar grammar) {
        // The three strings are parser rule names that are handed to the base class.
        super(grammar,
              "statementEOF",
              "statement",
              "expr");
    }

    public void setSessionContext(final DsjiSessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    public DsjiSessionContext getSessionContext() {
        return sessionContext;
    }

    public DslStatement evalStatement(final String input)
            throws ShellException {
        return evalStatement(input, true);
    }

    public DslStatement evalStatement(final String input, final boolean appendEOF)
            throws ShellException {
        // appendEOF picks the rule and is also forwarded to parseString, so the rule and the input
        // form always agree.
        final String rule = appendEOF ? getSingleStatementEOFRule() : getSingleStatementRule();
        final DslStatement stmt = (DslStatement) parseString(rule, input, appendEOF);
        stmt.validateStatement();
        stmt.evaluateStatement(getSessionContext());
        return stmt;
    }

    public GenericExpr evalExpr(final String input)
            throws StatementException {
        // Expressions are parsed without an end marker and evaluated in place, and the same node
        // is returned so its value can be read.
        final GenericExpr val = (GenericExpr) parseString(getExprRule(), input, false);
        val.evaluate(getSessionContext());
        return val;
    }

    public void assertException(final String s, final Class<? extends Throwable> clazz) {
        Throwable e = null;
        try {
            evalStatement(s);
        }
        catch (ShellException e1) {
            e = e1;
        }
        // Passes only if a ShellException was thrown and its cause's class is exactly clazz; a
        // subclass of clazz fails, and so does a statement that throws nothing.
        assertTrue(e != null && e.getCause().getClass().equals(clazz));
    }

    public Object getValue(final String name)
            throws StatementException {
        final GenericExpr expr = getSessionContext().getVariables().getVariable(name);
        if (expr == null) {
            throw new StatementException("Variable " + name + " not found");
        }
        return expr.getObjectWrapper(getSessionContext()).getRawObject();
    }

    public void assertEvalTrue(final String s)
            throws StatementException {
        final GenericExpr expr = evalExpr(s);
        final Object obj = expr.getValue();
        // The value must be a Boolean: any other type fails with ClassCastException, and null
        // fails with NullPointerException on unboxing.
        assertTrue((Boolean) obj);
    }

    public void assertEvalFalse(final String s)
            throws StatementException {
        final GenericExpr expr = evalExpr(s);
        assertFalse((Boolean) expr.getValue());
    }
}
