package com.melrotia.jmxql;

/**
 * Operators of the JmxQL grammar with the text they are written as. POSITIVE and NEGATIVE are
 * the unary signs.
 */
public enum JmxQLOperator {
    NOT("not"), AND("and"), OR("or"),
    EQ("="), NOTEQ("!="), GT(">"), GTEQ(">="), LT("<"), LTEQ("<="),
    PLUS("+"), MINUS("-"), MULT("*"), DIV("/"), MOD("%"), POSITIVE("+"), NEGATIVE("-");

    private final String symbol;

    JmxQLOperator(final String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return this.symbol;
    }
}
