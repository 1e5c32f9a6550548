package com.melrotia.dsji.grammar;

/**
 * Operators the parser builds. toString gives the source symbol, so printed expressions (and the
 * lambda text LambdaSerializer stores) parse again.
 */
public enum DsjiOperator {
    EQ("="),
    PLUSEQ("+="),
    MINUSEQ("-="),
    MULTEQ("*="),
    DIVEQ("/="),
    PLUS("+"),
    MINUS("-"),
    MULT("*"),
    DIV("/"),
    MOD("%"),
    POSITIVE("+"),
    NEGATIVE("-"),
    PREINC("++"),
    POSTINC("++"),
    PREDEC("--"),
    POSTDEC("--"),
    EQEQ("=="),
    NOTEQ("!="),
    LT("<"),
    LTEQ("<="),
    GT(">"),
    GTEQ(">="),
    AND("&&"),
    OR("||"),
    NOT("!");

    private final String symbol;

    DsjiOperator(final String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return this.symbol;
    }
}
