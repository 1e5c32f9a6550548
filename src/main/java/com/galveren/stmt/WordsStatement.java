/*
 * Prints the words of one word list, picking the list name when the statement runs and fetching
 * its words through the session's connection. Because requiresAuthentication returns true, the
 * base class checks the login before evaluation goes on. A failed fetch is rethrown as a
 * StatementException that names the list.
 */
package com.galveren.stmt;

import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.shell.ShellException;
import com.melrotia.util.Utils;
import com.galveren.wordnik.objects.WordListWord;

import java.util.Arrays;
import java.util.List;

/**
 * Shows the words of a list, the current list when none is named. Requires a logged-in user.
 */
public class WordsStatement
        extends GalveRenStatement {

    /**
     * The list name as typed, which may be null or empty; it is resolved only during evaluation,
     * so the session's current list is read when the statement runs, not when it is parsed.
     */
    private final String listArg;

    /**
     * Hold the resolved list name and its words after evaluation.
     */
    public String list;
    public WordListWord[] words;

    public WordsStatement(final String listArg) {
        this.listArg = listArg;
    }

    @Override
    public boolean requiresAuthentication() {
        return true;
    }

    @Override
    public void evaluateStatement(final SessionIO results)
            throws StatementException {

        // A null or empty listArg falls back to the connection's current list; with neither set,
        // getCurrentList throws "No list specified." before any server call. list is assigned
        // before the fetch, so the failure message can name it.
        list = getCurrentList(listArg);
        try {
            words = getConnection().showWordList(list);
        }
        catch (ShellException e) {
            throw new StatementException("Unable to show list " + Utils.quote(list) + ": " + Utils.braced(e.getMessage()), e);
        }

        // A null or empty array gives a single message line; otherwise a header with the count,
        // then one wordstring per line.
        if (words == null || words.length == 0)
            results.getOutput()
                    .println("No words in list " + Utils.quote(list));
        else {
            results.getOutput()
                    .println(words.length + Utils.plural(" word", words.length) + " in list " + Utils.quote(list) + ":");
            for (WordListWord word : words)
                results.getOutput()
                        .println(word.getWordstring());
        }
    }

    public static String getUsage() {
        return "words {listname}?";
    }

    public static List<String> getCompletions() {
        return Arrays.asList("words");
    }
}
