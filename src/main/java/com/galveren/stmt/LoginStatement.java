/*
 * Logs the session's connection in with a username and password, treating null for either as an
 * empty string. On failure, both credentials on the connection are reset to empty before the error
 * is rethrown. The history line hides the password.
 */
package com.galveren.stmt;

import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.shell.ShellException;

import java.util.Arrays;
import java.util.List;

public class LoginStatement
        extends GalveRenStatement {

    public final String username;
    public final String password;

    public LoginStatement(final String username, final String password) {

        this.username = (username == null) ? "" : username;
        this.password = (password == null) ? "" : password;
    }

    @Override
    public String getHistoryOutput(final String input) {
        // For example, the input "login bob secret" gives "login bob ********". The name comes
        // from the username field, not the second token, and the fixed mask does not reveal the
        // password's length.
        final String[] subs = input.split("\\s+");
        return subs[0] + " " + this.username + " ********";
    }

    @Override
    public void evaluateStatement(final SessionIO results)
            throws StatementException {
        try {
            getConnection().setUsername(username)
                    .setPassword(password)
                    .authenticate(getSessionContext());
            results.getOutput()
                    .println(username + " logged in");
        }
        catch (ShellException e) {
            // Clearing first means a failed attempt's credentials are not left on the connection
            // for later statements.
            getConnection().setUsername("")
                    .setPassword("");
            throw new StatementException(e);
        }
    }

    public static String getUsage() {
        return "login {username} {password}";
    }

    public static List<String> getCompletions() {
        return Arrays.asList("login");
    }
}
