package com.melrotia.dbms.args;

/**
 * A column name with the value to insert into it.
 */
public class InsertArg
        extends InsertStmtArg {
    private static final long serialVersionUID = -7364785296093216101L;

    public InsertArg(final String attribName, final Object val) {
        setAttribValuePair(attribName, val);
    }
}
