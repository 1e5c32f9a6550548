package com.melrotia.dbms.args;

/**
 * A value bound to one '?' of a WHERE clause; it carries no column name.
 */
public class WhereArg
        extends SqlArg {
    private static final long serialVersionUID = -3201893479427618634L;

    public WhereArg(final Object val) {
        setAttribValuePair(null, val);
    }
}
