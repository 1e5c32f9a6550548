/*
 * A checked statement error for an attribute name that isn't found, with the name quoted through
 * Utils.quote.
 */
package com.melrotia.polydsl.grammar;

import com.melrotia.util.Utils;

public class NoSuchAttributeException
        extends StatementException {
    private static final long serialVersionUID = 7303127384197816027L;

    public NoSuchAttributeException(final String name) {
        super("No such attribute: " + Utils.quote(name));
    }
}
