package com.talbetor.util;

import com.melrotia.polydsl.grammar.StatementException;

/**
 * Single-method interface, so a lambda can supply the action.
 */
public interface UpdateAction {

    void execute() throws StatementException;
}
