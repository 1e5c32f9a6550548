package com.melrotia.jmxql.literal;

import javax.management.Query;
import javax.management.ValueExp;

/**
 * A long literal written with an L suffix, which is dropped before parsing.
 */
public class LongLiteral extends GenericLiteral<Long> {

    public LongLiteral(final String str) {
        super(Long.parseLong(str.substring(0, str.length() - 1)));
    }

    @Override
    public ValueExp getValueExp() {
        return Query.value(this.getLiteralValue().longValue());
    }

    @Override
    public String toString() {
        return this.getLiteralValue() + "L";
    }
}
