/*
 * Turns LIKE, BEGINS WITH, ENDS WITH and CONTAINS into the matching javax.management.Query string
 * tests. getQueryExp evaluates the left operand, or falls back to the class attribute, then
 * evaluates the right operand and checks both types. It then picks the Query method by Type and
 * passes the result through applyNot for the optional NOT. Each Type's text serves both the error
 * message and toString.
 */
package com.melrotia.jmxql.expr;

import com.melrotia.jmxql.AbstractQueryExpr;
import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLException;
import com.melrotia.jmxql.JmxQLOperator;

import javax.management.AttributeValueExp;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.StringValueExp;
import javax.management.ValueExp;

/**
 * Matches an attribute against a string: LIKE takes a JMX wildcard pattern (*, ?, [...]), the
 * others a plain substring. Without a left operand the MBean's class name is matched.
 */
public class StringMatchStatement extends AbstractQueryExpr {

    public enum Type {
        /**
         * Each text is the keyword as written in a query.
         */
        LIKE("like"), BEGINS("begins with"), ENDS("ends with"), CONTAINS("contains");

        private final String text;

        Type(final String text) {
            this.text = text;
        }
    }

    private final Type type;
    private final GenericQueryExpr left;
    private final GenericQueryExpr right;

    public StringMatchStatement(final JmxQLOperator not, final Type type,
                                final GenericQueryExpr left, final GenericQueryExpr right) {
        super("match stmt", not);
        this.type = type;
        this.left = left;
        this.right = right;
    }

    @Override
    public QueryExp getQueryExp()
            throws JmxQLException {
        // Query.classattr() returns a ClassAttributeValueExp, which is a subclass of
        // AttributeValueExp, so the class-name case passes the check below.
        final ValueExp attr = this.left == null ? Query.classattr() : this.left.getValueExp();
        final ValueExp str = this.right.getValueExp();
        // The left side must evaluate to an attribute, as a NamedReference does, and the right
        // side to a string literal. "Name like 5" is rejected because 5 evaluates to a numeric
        // ValueExp.
        if (!(attr instanceof AttributeValueExp) || !(str instanceof StringValueExp)) {
            throw new JmxQLException(this.type.text + " needs an attribute and a string: " + this);
        }
        final AttributeValueExp a = (AttributeValueExp) attr;
        final StringValueExp s = (StringValueExp) str;
        switch (this.type) {
            case LIKE:
                return this.applyNot(Query.match(a, s));
            case BEGINS:
                return this.applyNot(Query.initialSubString(a, s));
            case ENDS:
                return this.applyNot(Query.finalSubString(a, s));
            // CONTAINS, the one Type left, takes this branch.
            default:
                return this.applyNot(Query.anySubString(a, s));
        }
    }

    @Override
    public String toString() {
        final String match = this.getNotStr(this.type.text) + " " + this.right;
        // With no left operand the text starts at the keyword. Otherwise the attribute name comes
        // first, e.g. "Name begins with 'java'".
        return this.left == null ? match : this.left + " " + match;
    }
}
