/*
 * Holds exactly two instances, because the constructor is private. getValueExp turns the held
 * Boolean into a JMX boolean ValueExp.
 */
package com.melrotia.jmxql.literal;

import javax.management.Query;
import javax.management.ValueExp;

/**
 * The two shared boolean literals.
 */
public class BooleanLiteral extends GenericLiteral<Boolean> {

    public static final BooleanLiteral aTrue = new BooleanLiteral(true);
    public static final BooleanLiteral aFalse = new BooleanLiteral(false);

    private BooleanLiteral(final boolean value) {
        super(value);
    }

    @Override
    public ValueExp getValueExp() {
        return Query.value(this.getLiteralValue().booleanValue());
    }
}
