/*
 * Handles the commands that take no argument: showing the logged-in user, logging out, listing
 * usage text for the commands, showing API token status and printing the version. The SimpleType
 * constant chosen at construction picks the branch in evaluateStatement. It also decides whether
 * the command is admin-only, which isAdminOnly reports. The user, logout and status branches also
 * keep their results in public fields.
 */
package com.galveren.stmt;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.shell.ShellException;
import com.melrotia.util.VersionInfo;
import com.galveren.wordnik.objects.ApiTokenStatus;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A single class covers all SimpleType commands; evaluation switches on type and never reads
 * options.
 */
public class SimpleStatement
    extends GalveRenStatement
{

    // Member variables
    public final SimpleType type;

    // Output
    public ApiTokenStatus tokenStatus;
    public String username;

    /**
     * Each constant carries only its admin flag; its lower-cased name doubles as the command word.
     */
    public enum SimpleType {
        USER(false),
        LOGOUT(false),
        HELP(false),
        STATUS(true),
        VERSION(false);

        /**
         * True only for STATUS, which is therefore left out of both the usage and completion
         * lists.
         */
        final boolean adminCommand;

        SimpleType(final boolean adminCommand) {
            this.adminCommand = adminCommand;
        }

        /**
         * Returns the lower-cased names of the non-admin constants: user, logout, help and
         * version.
         */
        public static List<String> getUsages() {
            final List<String> commands = Lists.newArrayList();
            for (SimpleType type : SimpleType.values()) {
                if (!type.adminCommand) {
                    commands.add(type.name().toLowerCase());
                }
            }
            return commands;
        }

        /**
         * Builds the same list as getUsages, with the same filtering on the admin flag.
         */
        public static List<String> getCompletions() {
            final List<String> commands = Lists.newArrayList();
            for (SimpleType type : SimpleType.values()) {
                if (!type.adminCommand) {
                    commands.add(type.name().toLowerCase());
                }
            }
            return commands;
        }
    }

    public SimpleStatement(final SimpleType type) {
        this.type = type;
    }

    @Override
    public boolean isAdminOnly() {
        // The shell-facing admin check comes straight from the chosen constant, so only STATUS
        // statements report true.
        return this.type.adminCommand;
    }

    @Override
    public void evaluateStatement(final SessionIO results)
        throws StatementException {

        switch (this.type) {

            case USER: {
                this.username = getConnection().getUsername();
                // A null or empty username counts as not logged in.
                results.getOutput().println((!Strings.isNullOrEmpty(this.username))
                                  ? this.username + " logged in."
                                  : "Not logged in.");
                break;
            }

            case LOGOUT: {
                // Logging out without a session throws instead of doing nothing.
                if (!getConnection().isLoggedIn()) {
                    throw new StatementException("Not logged in.");
                } else {
                    // The username is captured before logout, so the message can still name the
                    // user.
                    this.username = getConnection().getUsername();
                    getConnection().logout();
                    results.getOutput().println(this.username + " logged out.");
                }
                break;
            }

            case HELP: {
                // A TreeSet sorts the usage lines alphabetically and drops duplicates, so the
                // printed order does not depend on the order of the adds below.
                final SortedSet<String> msgs = new TreeSet<String>();

                // Status is left out of help because getUsages filters admin commands.
                msgs.addAll(SimpleType.getUsages());
                msgs.addAll(WordInfoStatement.StatementType.getUsages());
                msgs.add(LookupStatement.getUsage());
                msgs.add(CompleteStatement.getUsage());
                msgs.add(SearchStatement.getUsage());
                msgs.add(SearchOptionsStatement.getUsage());
                msgs.add(CompleteOptionsStatement.getUsage());
                msgs.add(RestartSearchStatement.getUsage());
                msgs.add(RestartCompleteStatement.getUsage());
                msgs.add(ResetStatement.getUsage());
                msgs.add(LoginStatement.getUsage());
                msgs.add(ListsStatement.getUsage());
                msgs.add(ListStatement.getUsage());
                msgs.add(CreateListStatement.getUsage());
                msgs.add(DeleteListStatement.getUsage());
                msgs.add(AddWordsStatement.getUsage());
                msgs.add(DeleteWordsStatement.getUsage());
                msgs.add(WordsStatement.getUsage());
                msgs.add("quit");

                for (String msg : msgs) {
                    results.getOutput().println(msg);
                }
                break;
            }

            case STATUS: {
                try {
                    // Token failures are wrapped with the original exception rather than through
                    // getFailMsg.
                    this.tokenStatus = getConnection().apiTokenStatus();
                } catch (ShellException e) {
                    throw new StatementException(e);
                }

                // Prints whether the token is valid, then the calls used and the calls remaining.
                results.getOutput().println("Valid token: " + this.tokenStatus.isValid());
                results.getOutput().println("Calls: " + this.tokenStatus.getCalls());
                results.getOutput().println("Remaining calls: " + this.tokenStatus.getRemainingCalls());
                break;
            }

            case VERSION: {
                // The version text comes from VersionInfo and needs no connection call.
                results.getOutput().println("GalveRen version: " + VersionInfo.getVersion());
                break;
            }
        }
    }
}
