/*
 * Reads a whole file and evaluates its contents as multiple statements in the current session's
 * grammar and context; only admins may run it. A read failure is wrapped in a StatementException.
 * This statement writes nothing itself to the results it is given.
 */
package com.galveren.stmt;

import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.util.IoUtils;

import java.io.IOException;

public class ImportStatement
        extends GalveRenStatement {

    private final String filename;

    public ImportStatement(final String filename) {
        this.filename = filename;
    }

    private String getFilename() {
        return this.filename;
    }

    public static String usage() {
        return "IMPORT file_name";
    }

    @Override
    public boolean isAdminOnly() {
        return true;
    }

    @Override
    public void evaluateStatement(final SessionIO results)
            throws StatementException {
        try {
            final String stmts = IoUtils.readFile(getFilename());
            getSessionContext().getGrammar()
                    .evaluateMultiLine(getSessionContext(), stmts);
        }
        catch (IOException e) {
            throw new StatementException(e);
        }
    }
}
