package com.melrotia.jmxql;

import javax.management.QueryExp;
import javax.management.ValueExp;

/**
 * A node of a parsed JmxQL query. A condition answers getQueryExp and an operand answers
 * getValueExp; asking a node for the other kind fails with JmxQLException.
 */
public interface GenericQueryExpr {

    QueryExp getQueryExp() throws JmxQLException;

    ValueExp getValueExp() throws JmxQLException;
}
