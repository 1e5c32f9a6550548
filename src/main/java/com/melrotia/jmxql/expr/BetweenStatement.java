package com.melrotia.jmxql.expr;

import com.melrotia.jmxql.AbstractQueryExpr;
import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLException;
import com.melrotia.jmxql.JmxQLOperator;

import javax.management.Query;
import javax.management.QueryExp;

/**
 * Tests that subject lies between low and high, both included.
 */
public class BetweenStatement extends AbstractQueryExpr {

    /**
     * All three operands are nodes that must answer getValueExp.
     */
    private final GenericQueryExpr subject;
    private final GenericQueryExpr low;
    private final GenericQueryExpr high;

    public BetweenStatement(final JmxQLOperator not, final GenericQueryExpr subject,
                            final GenericQueryExpr low, final GenericQueryExpr high) {
        super("between stmt", not);
        this.subject = subject;
        this.low = low;
        this.high = high;
    }

    @Override
    public QueryExp getQueryExp()
            throws JmxQLException {
        // Asks each operand for its ValueExp. A node that is not a value throws JmxQLException, so
        // the whole condition fails.
        return this.applyNot(Query.between(this.subject.getValueExp(), this.low.getValueExp(), this.high.getValueExp()));
    }

    @Override
    public String toString() {
        // Prints, for example, "x not between 1 and 5" when the statement is negated.
        return String.format("%s %s %s and %s", this.subject, this.getNotStr("between"), this.low, this.high);
    }
}
