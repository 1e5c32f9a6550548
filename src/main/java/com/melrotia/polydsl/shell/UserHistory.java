/*
 * Keeps a rolling window of the last 20 commands, each paired with a display string, numbered from
 * 1 across the whole session. count is how many commands were ever saved, and removed is how many
 * were dropped from the front. The list index of command number n is therefore n - removed - 1.
 * Lookups by last command, prefix, number or offset read this window and throw StatementException
 * when nothing matches.
 */
package com.melrotia.polydsl.shell;

import com.google.common.collect.Lists;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.PrintString;

import java.util.LinkedList;
import java.util.List;

public final class UserHistory
{
    /**
     * When a 21st entry is added, the oldest pair is dropped from both lists together.
     */
    private static final int maxListSize = 20;
    private int count = 0;
    private int removed = 0;
    /**
     * Both lists grow and shrink in step, so one index gives a command and its display text.
     */
    final LinkedList<String> commandList = new LinkedList<String>();
    final LinkedList<String> historyList = new LinkedList<String>();

    private int getCount() {return count;}

    private LinkedList<String> getCommandList() {return this.commandList;}

    private LinkedList<String> getHistoryList() {return this.historyList;}

    /**
     * Each entry shows its number since the session began, the one "!n" takes; lastInput is shown
     * last but not stored.
     */
    @Hidden
    public String getHistory(final String lastInput) {
        final List<String> tempList = Lists.newArrayList();
        tempList.addAll(this.getHistoryList());
        tempList.add(lastInput);

        final PrintString ps = new PrintString();
        // Numbering starts at removed + 1, which is the session number of the oldest entry still
        // held. For example, after 25 saves removed is 5, so entries print as 6 to 25 and
        // lastInput as 26.
        int i = removed + 1;
        for (final String s : tempList) {
            // A line break goes before every entry except the first, so the result has no trailing
            // newline.
            if (i > removed + 1)
                ps.println();
            ps.printf(" %d\t%s", i, s);
            i++;
        }
        return ps.toString();
    }

    public String getLastCommand()
            throws StatementException
    {
        try {
            // An empty list makes getLast throw NoSuchElementException, which is turned into
            // "Event not found."
            return this.getCommandList().getLast();
        }
        catch(Throwable e) {
            throw new StatementException("Event not found.");
        }
    }

    public String getCommandByMatch(String histCommand)
            throws StatementException
    {
        // The search runs newest first, so the most recent command that starts with the prefix
        // wins. An empty prefix matches the newest command.
        for (int i = this.getCommandList().size() - 1; i >= 0; i--) {
            final String hist = this.getCommandList().get(i);
            if (hist.startsWith(histCommand))
                return hist;
        }
        throw new StatementException(histCommand + ": Event not found.");
    }

    public String getCommandByNumber(int i)
            throws StatementException
    {
        // Need to adjust the index value because we removed earlier commands
        final int offset = i - removed - 1;

        if ((offset >= 0) && (offset < this.getCommandList().size()))
            return this.getCommandList().get(offset);
        else
            throw new StatementException(i + ": Event not found.");
    }

    public String getCommandByOffset(int i)
            throws StatementException
    {
        // Offset is relative to the commands still held in the list
        final int offset = this.getCount() - removed + i;
        if ((offset >= 0) && (offset < this.getCommandList().size()))
            return this.getCommandList().get(offset);
        else
            throw new StatementException(i + ": Event not found.");
    }

    @Hidden
    public void saveToHistory(final String command, final String history) {
        this.getCommandList().addLast(command);
        this.getHistoryList().addLast(history);
        count++;

        // The size is checked after adding, so the list never holds more than maxListSize entries,
        // and removed rises by one with each drop.
        if (this.getCommandList().size() > maxListSize) {
            this.getCommandList().removeFirst();
            this.getHistoryList().removeFirst();
            removed++;
        }
    }
}
