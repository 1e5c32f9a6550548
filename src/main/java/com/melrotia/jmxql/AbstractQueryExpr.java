package com.melrotia.jmxql;

import java.util.List;

import javax.management.Query;
import javax.management.QueryExp;
import javax.management.ValueExp;

/**
 * Base of the query nodes. A node answers neither getQueryExp nor getValueExp until a subclass
 * overrides it; not is null or JmxQLOperator.NOT.
 */
public abstract class AbstractQueryExpr implements GenericQueryExpr {

    private final String name;
    private final JmxQLOperator not;
    private final List<GenericQueryExpr> exprList;

    public AbstractQueryExpr(final String name, final JmxQLOperator not) {
        this(name, not, null);
    }

    public AbstractQueryExpr(final String name, final JmxQLOperator not, final List<GenericQueryExpr> exprList) {
        this.name = name;
        this.not = not;
        this.exprList = exprList;
    }

    public List<GenericQueryExpr> getExprList() {
        return this.exprList;
    }

    /**
     * Wraps the query in Query.not when this node was negated.
     */
    public QueryExp applyNot(final QueryExp queryExp) {
        return this.not == null ? queryExp : Query.not(queryExp);
    }

    /**
     * The operator text, preceded by "not " when this node was negated.
     */
    public String getNotStr(final String op) {
        return this.not == null ? op : "not " + op;
    }

    @Override
    public QueryExp getQueryExp()
            throws JmxQLException {
        throw new JmxQLException(String.format("%s '%s' is not a condition", this.name, this));
    }

    @Override
    public ValueExp getValueExp()
            throws JmxQLException {
        throw new JmxQLException(String.format("%s '%s' is not a value", this.name, this));
    }
}
