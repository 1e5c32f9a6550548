package com.melrotia.dbms.args;

/**
 * A column of an InsertStmt, bound to one '?' of its VALUES list.
 */
public abstract class InsertStmtArg
        extends SqlArg {
    private static final long serialVersionUID = 2519431069745146447L;

    protected InsertStmtArg() {
    }
}
