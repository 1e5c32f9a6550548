/*
 * Runs reset, which clears the session's stored options for each listed option type. It then
 * prints one confirmation per type, showing that type's option message after the clear. The static
 * helpers build the usage line and the completion words from every StatementOptionType constant.
 */
package com.galveren.stmt;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.galveren.stmt.options.StatementOption.StatementOptionType;

import java.util.List;

public class ResetStatement
    extends GalveRenStatement
{

    // Member variables
    public final List<StatementOptionType> typeList;

    public ResetStatement(final List<StatementOptionType> typeList) {
        this.typeList = typeList;
    }

    @Override
    public void evaluateStatement(final SessionIO results)
        throws StatementException {

        // Every listed type is cleared before any message is printed, so each printed option
        // message already reflects all the resets in this statement.
        for (StatementOptionType type : this.typeList) {
            getConnection().getCurrentOptions(type).clear();
        }

        for (StatementOptionType type : this.typeList) {
            results.getOutput().println(
                type.resetMsg + " options reset: " + getConnection()
                                                       .getOptionMsg(type));
        }
    }

    public static String getUsage() {
        List<String> opts = Lists.newArrayList();
        for (StatementOptionType type : StatementOptionType.values()) {
            opts.add(type.resetUsage);
        }

        // Types with a null resetUsage are dropped by skipNulls; for example, usages a and b give
        // reset (a|b).
        return "reset (" + Joiner.on("|").skipNulls().join(opts) + ")";
    }

    public static List<String> getCompletions() {
        List<String> completes = Lists.newArrayList();
        for (StatementOptionType type : StatementOptionType.values()) {
            // Gathers the reset completion words of every type into one flat list.
            completes.addAll(type.resetCompletions);
        }

        return completes;
    }
}
