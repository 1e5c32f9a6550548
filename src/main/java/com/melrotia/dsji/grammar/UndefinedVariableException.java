package com.melrotia.dsji.grammar;

import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

public class UndefinedVariableException
        extends StatementException {
    private static final long serialVersionUID = 1L;

    /**
     * Statement failure naming a variable that no scope defines; the name is quoted.
     */
    public UndefinedVariableException(final String name) {
        super("Undefined variable: " + Utils.quote(name));
    }
}
