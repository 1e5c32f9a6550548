package com.melrotia.dbms.args;

/**
 * A column name with its new value.
 */
public class UpdateArg
        extends UpdateStmtArg {
    private static final long serialVersionUID = 4927035171380517290L;

    public UpdateArg(final String attribName, final Object val) {
        setAttribValuePair(attribName, val);
    }
}
