/*
 * Maps a list of dotted name parts to a JMX attribute ValueExp. The last part is the attribute
 * name, and any parts before it, joined again with dots, name the class.
 */
package com.melrotia.jmxql.expr;

import com.google.common.base.Joiner;
import com.melrotia.jmxql.AbstractQueryExpr;

import java.util.List;

import javax.management.Query;
import javax.management.ValueExp;

/**
 * An MBean attribute. A dotted name "a.b.C" is attribute C of MBeans of class a.b.
 */
public class NamedReference extends AbstractQueryExpr {

    private final List<String> names;

    public NamedReference(final List<String> names) {
        super("attribute", null);
        this.names = names;
    }

    @Override
    public ValueExp getValueExp() {
        // For example, [a, b, C] gives last=2 and Query.attr("a.b", "C"), while [Count] gives
        // Query.attr("Count"). An empty list gives last=-1 and throws from subList.
        final int last = this.names.size() - 1;
        if (last == 0) {
            return Query.attr(this.names.get(0));
        }
        return Query.attr(Joiner.on('.').join(this.names.subList(0, last)), this.names.get(last));
    }

    @Override
    public String toString() {
        return Joiner.on('.').join(this.names);
    }
}
