/*
 * Field-access step of a reference chain, as in .name; it reads a named field from the current
 * expression and prints back as a dot plus the name.
 */
package com.melrotia.dsji.grammar.refs;

import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class AttributeReference
        extends ComputedReference {
    private final String attributeName;

    public AttributeReference(final String attributeName) {
        this.attributeName = attributeName;
    }

    @Override
    public String getAttributeName() {
        return attributeName;
    }

    @Override
    public Object getValue(GenericExpr expr)
            throws StatementException {

        // Static or instance lookup is chosen on each evaluation from expr, not stored in this
        // reference.
        if (expr.isStaticReference()) {
            return expr.getStaticFieldValue(getAttributeName());
        }
        else {
            return expr.getFieldValue(getAttributeName());
        }
    }

    @Override
    public String toString() {
        return "." + getAttributeName();
    }
}
