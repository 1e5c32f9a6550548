package com.melrotia.dbms.args;

/**
 * A column of an UpdateStmt's SET list, bound to one '?' unless it is constant.
 */
public abstract class UpdateStmtArg
        extends SqlArg {
    private static final long serialVersionUID = 8017234870461289233L;

    protected UpdateStmtArg() {
    }
}
