package com.melrotia.dsji.grammar;

import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

public class ReadOnlyVariableException
        extends StatementException {
    private static final long serialVersionUID = 1L;

    /**
     * Statement failure naming a read-only variable that was to be changed; the name is quoted.
     */
    public ReadOnlyVariableException(final String name) {
        super("Read-only variable: " + Utils.quote(name));
    }
}
