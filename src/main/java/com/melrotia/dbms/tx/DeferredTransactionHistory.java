package com.melrotia.dbms.tx;

import com.google.common.collect.Lists;
import com.melrotia.util.IoUtils;
import com.melrotia.util.Tag;

import java.io.PrintWriter;
import java.util.List;

/**
 * What a DeferredTransaction looked like when it was saved for history: its description, duration
 * and exception, and each action's name and duration.
 */
public class DeferredTransactionHistory {

    private final String       summary;
    private final List<String> actionList = Lists.newArrayList();

    public DeferredTransactionHistory(final DeferredTransaction tx) {
        this.summary = tx.toString() + " in " + tx.getDuration() + "ms." + tx.getSqlExceptionString();
        for (final DeferredAction action : tx.getActions())
            this.actionList.add(action.getName() + " " + action.getDuration() + "ms");
    }

    @Override
    public String toString() {
        return this.summary;
    }

    /**
     * The summary, then one line per action, each ending in a br tag.
     */
    public void writeHistory(final PrintWriter out) {
        IoUtils.write(out, this.summary + Tag.br);
        for (final String action : this.actionList)
            IoUtils.write(out, "&nbsp;&nbsp;" + action + Tag.br);
    }
}
