/*
 * Resolves a bare name. A defined variable gives that variable's wrapped value; otherwise a known
 * simple class name gives the Class object; any other name raises UndefinedVariableException.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.UndefinedVariableException;

public class NamedReference
        extends ExprWithoutDelegate {

    public NamedReference(final String name) {
        super(name);
    }

    @Override
    public com.melrotia.dsji.grammar.ObjectWrapper computeExpr()
            throws com.melrotia.polydsl.grammar.StatementException {
        // Variables are checked before class names, so a variable with the same name as a class
        // hides that class here.
        if (getVariables().isDefined(this.getName())) {
            this.setStaticReference(false);
            final GenericExpr expr = getVariables().getVariable(this.getName());
            return expr.getObjectWrapper(this.getSessionContext());
        }

        if (this.getTypeManager().isSimpleClassNameDefined(this.getName())) {
            // Marks this reference as static when the name resolves to a class rather than a
            // variable.
            this.setStaticReference(true);
            return ObjectWrapper.create(this, this.getClassForName(this.getName()));
        }

        throw new UndefinedVariableException(this.getName());
    }

    public String toString() {
        return this.getName();
    }
}
