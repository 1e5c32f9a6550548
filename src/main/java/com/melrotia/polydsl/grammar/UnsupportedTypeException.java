/*
 * A checked statement error for a type name the DSL can't handle, with the name quoted through
 * Utils.quote.
 */
package com.melrotia.polydsl.grammar;

import com.melrotia.util.Utils;

public class UnsupportedTypeException
        extends StatementException {
    private static final long serialVersionUID = -6630505624185051659L;

    public UnsupportedTypeException(final String typeName) {
        super("Unsupported type " + Utils.quote(typeName));
    }
}
