/*
 * A checked statement error for a type whose constructor can't be used, with the type name quoted
 * in the message through Utils.quote.
 */
package com.melrotia.polydsl.grammar;

import com.melrotia.util.Utils;

public class ConstructorUnavailableException
        extends StatementException {
    private static final long serialVersionUID = -7206883955859402617L;

    public ConstructorUnavailableException(final String type) {
        super("Constructor for type " + Utils.quote(type) + " not available.");
    }
}
